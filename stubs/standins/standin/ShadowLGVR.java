/*
 * Stand-in for the native VR renderer behind LGVR: gives the display a texture id, and keeps, as
 * text lines in TOLD, what the player tells the renderer (start/stop, head rotation, play info,
 * popups) so the host can read it back.
 */
package standin;

import android.view.Surface;

import com.pelvevik.media.player.vr.LGVR;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = LGVR.class, isInAndroidSdk = false)
public class ShadowLGVR {
    public static final List<String> TOLD = Collections.synchronizedList(new ArrayList<>());
    private static final int VIDEO_TEXTURE = 1;
    private int mode = -1;

    static void tell(String line) {
        TOLD.add(line);
    }

    @Implementation
    protected void _setup(int mode) {
        this.mode = mode;
    }

    @Implementation
    protected int _getVrMode() {
        return mode;
    }

    @Implementation
    protected int _setsurface(Surface surface, Object result) {
        return VIDEO_TEXTURE;
    }

    @Implementation
    protected void _start() {
        tell("start");
    }

    @Implementation
    protected void _stop() {
        tell("stop");
    }

    @Implementation
    protected void _pause() {
        tell("pause");
    }

    @Implementation
    protected void _resume() {
        tell("resume");
    }

    @Implementation
    protected void _setPanoRotate(float pitch, float yaw, float angle) {
        tell("rotate " + pitch + " " + yaw + " " + angle);
    }
}
