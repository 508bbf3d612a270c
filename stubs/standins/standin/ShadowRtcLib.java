/*
 * Stand-in for the native camera/RTC library behind RtcLib, on the device line protocol of
 * shared/DESIGN.md: start() opens the camera session to ip:camTcpPort, the device's
 * opencam/openaudio/closecam/closeaudio lines call RtcLib's own callbacks, begincam sends
 * "cam W H" with the preview size given, and each audio buffer goes out as "audio N".
 */
package standin;

import android.graphics.SurfaceTexture;

import com.pelvevik.rtc.RtcLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = RtcLib.class, isInAndroidSdk = false)
public class ShadowRtcLib {
    private static volatile DeviceLink link;
    private static int previewWidth;
    private static int previewHeight;

    @Implementation
    protected static boolean init() {
        ReflectionHelpers.callStaticMethod(RtcLib.class, "setFrameAvaListener",
                ClassParameter.from(SurfaceTexture.class, new SurfaceTexture(0)));
        return true;
    }

    @Implementation
    protected static boolean uninit() {
        return true;
    }

    @Implementation
    protected static long start(String ip, int camTcpPort, int camUdpPort) {
        try {
            link = DeviceLink.connect(ip, camTcpPort);
        } catch (Exception e) {
            return 0;
        }
        link.readLines(line -> {
            if ("opencam".equals(line)) {
                ReflectionHelpers.callStaticMethod(RtcLib.class, "onOpenCam");
            } else if ("openaudio".equals(line)) {
                ReflectionHelpers.callStaticMethod(RtcLib.class, "onOpenAudio");
            } else if ("closecam".equals(line)) {
                ReflectionHelpers.callStaticMethod(RtcLib.class, "onCloseCam");
            } else if ("closeaudio".equals(line)) {
                ReflectionHelpers.callStaticMethod(RtcLib.class, "onCloseAudio");
            }
        });
        return 1;
    }

    @Implementation
    protected static long stop(long session) {
        reset();
        return 0;
    }

    @Implementation
    protected static void setPreviewSize(int w, int h) {
        previewWidth = w;
        previewHeight = h;
    }

    @Implementation
    protected static void begincam() {
        send("cam " + previewWidth + " " + previewHeight);
    }

    @Implementation
    protected static void sndaudio(byte[] data) {
        send("audio " + data.length);
    }

    private static void send(String line) {
        DeviceLink current = link;
        if (current != null) {
            current.send(line);
        }
    }

    private static void reset() {
        DeviceLink current = link;
        link = null;
        if (current != null) {
            current.close();
        }
    }
}
