/*
 * Holds the address, ports, password and UI options needed to reach a device, filled by a
 * constructor and then adjusted through the setters.
 */
package com.pelvevik.device.sdk.bean;

import android.content.Intent;
import android.text.TextUtils;

/**
 * 连接设备的必须信息
 */
public class ConnectInfo {
    public String ip;
    public int tcpPort;
    public int udpport;
    public String pass;
    public int cameraTcpPort;
    public int cameraUdpPort;
    public boolean isCustomUi;
    public Intent intent;

    /**
     * Camera ports default to 0 when only the main TCP and UDP ports are given.
     */
    public ConnectInfo(String ip, int tcpPort, int udpport) {
        this(ip, tcpPort, udpport, 0, 0);
    }

    public ConnectInfo(String ip, int tcpPort, int udpport, int cameraTcpPort, int cameraUdpPort) {
        this.ip = ip;
        this.tcpPort = tcpPort;
        this.udpport = udpport;
        this.pass = null;
        this.cameraTcpPort = cameraTcpPort;
        this.cameraUdpPort = cameraUdpPort;
        this.isCustomUi = false;
        this.intent = null;
    }

    public void setCustomUi(boolean customUi) {
        isCustomUi = customUi;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    /**
     * A null or empty password is ignored, so a password set earlier stays in place.
     */
    public void setPass(String pass) {
        if (!TextUtils.isEmpty(pass)) {
            this.pass = pass;
        }
    }
}
