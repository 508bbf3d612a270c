/*
 * Stand-in for the native side of LGVRPlayer: init(mode, url, hotUrl) starts playback of the url
 * by posting DP_MSG_STARTPLAY through LGVRPlayer's own postEvent; the popup texture for VR toasts
 * is a SurfaceTexture; play info and popups are kept in ShadowLGVR.TOLD.
 */
package standin;

import android.graphics.SurfaceTexture;

import com.pelvevik.media.player.vr.LGVRPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = LGVRPlayer.class, isInAndroidSdk = false)
public class ShadowLGVRPlayer extends ShadowDisplaySurfaceView {
    private static final int POPUP_TEXTURE = 2;
    private Object weakThiz;

    @Implementation
    protected void setup(Object weakThiz) {
        this.weakThiz = weakThiz;
    }

    @Implementation
    protected void init(int mode, String url, String hotUrl) {
        ShadowLGVR.tell("init " + mode + " " + url + " " + hotUrl);
        ReflectionHelpers.callStaticMethod(LGVRPlayer.class, "postEvent",
                ClassParameter.from(Object.class, weakThiz),
                ClassParameter.from(int.class, LGVRPlayer.DP_MSG_STARTPLAY),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(String.class, url));
    }

    @Implementation
    protected void uninit() {
        ShadowLGVR.tell("uninit");
    }

    @Implementation
    protected static SurfaceTexture nativeGetPopupSurfaceTexture() {
        return new SurfaceTexture(POPUP_TEXTURE);
    }

    @Implementation
    protected static void nativePopup(int width, int height, float timeout) {
        ShadowLGVR.tell("popup " + width + " " + height + " " + timeout);
    }

    @Implementation
    protected static void nativeVideoPlayInfo(int state, int pos, int dur) {
        ShadowLGVR.tell("info " + state + " " + pos + " " + dur);
    }
}
