/*
 * Holds the address, ports and credentials for one device connection and formats the RTSP address
 * the control screen opens; fromConnectInfo copies a ConnectInfo into it.
 */
package com.pelvevik.device.sdk;

import android.text.TextUtils;

import com.pelvevik.device.sdk.bean.ConnectInfo;

class DeviceConnectParams {	
	
	 public String ip;		 
	 public int tcpPort;
	 public int udpPort;
	 public int cameraTcpPort;
	 public int cameraUdpPort;
	
	
	protected String user;
	protected String password;
	
	public long expireMillis;
	
	public DeviceConnectParams( String ip, int tcpPort, int udpPort, int cameraTcpPort, int cameraUdpPort) {
		this.ip = ip;
		this.tcpPort = tcpPort;
		this.udpPort = udpPort;
		this.cameraTcpPort = cameraTcpPort;
		this.cameraUdpPort = cameraUdpPort;
		
		// The default lifetime is one day: 24*60*60*1000 = 86,400,000 ms.
		expireMillis = 24 * 60 * 60 * 1000;
		
		user = "u001";
		password = "p001";
	}
	
	public static DeviceConnectParams fromConnectInfo(ConnectInfo cInfo){
		DeviceConnectParams params = new DeviceConnectParams(cInfo.ip, cInfo.tcpPort, cInfo.udpport,cInfo.cameraTcpPort, cInfo.cameraUdpPort);
		params.setPassword(cInfo.pass);
		
		return params;
	}
		
	public String buildRtspUrl(){
		return "rtsp://" + ip + ":" + tcpPort + "/desktop";
	}
	
	public void setPassword(String password){
		// A null or empty password is ignored, so the constructor's default stays in place.
		if(!TextUtils.isEmpty(password)){
			this.password = password;
		}
	}

}
