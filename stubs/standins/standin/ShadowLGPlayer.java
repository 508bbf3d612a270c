/*
 * Stand-in for the native player library behind LGPlayer. It speaks the device line protocol of
 * shared/DESIGN.md: _start connects to the rtsp url's host and port, each input call writes one
 * line, and the device's lines become LGPlayer events through LGPlayer's own postEvent.
 */
package standin;

import android.view.Surface;

import com.pelvevik.lgplayer.LGErrorCode;
import com.pelvevik.lgplayer.LGPlayer;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = LGPlayer.class, isInAndroidSdk = false)
public class ShadowLGPlayer extends ShadowDisplaySurfaceView {
    /** Posted when the device cannot be reached. */
    public static final int ERROR_CONNECT = 1;

    private Object weakThiz;
    private final Map<String, String> options = new HashMap<>();
    private volatile DeviceLink link;
    private volatile boolean streaming;

    @Implementation
    protected void _setup(Object weakThiz) {
        this.weakThiz = weakThiz;
    }

    @Implementation
    protected long _init(Object ctx) {
        return 1;
    }

    @Implementation
    protected int _setsurface(Surface surface) {
        return surface != null && surface.isValid() ? 0 : -1;
    }

    @Implementation
    protected int _setopt(String k, String v) {
        options.put(k, v);
        return 0;
    }

    @Implementation
    protected int _setoptInt(String k, int v) {
        options.put(k, String.valueOf(v));
        return 0;
    }

    @Implementation
    protected int _start(String url) {
        URI uri = URI.create(url);
        post(LGPlayer.LG_PLAY_STATE, LGErrorCode.PLAY_PREPARE, 1);
        new Thread(() -> {
            try {
                link = DeviceLink.connect(uri.getHost(), uri.getPort());
            } catch (Exception e) {
                post(LGPlayer.LG_PLAY_STATE, LGErrorCode.PLAY_ERROR, ERROR_CONNECT);
                return;
            }
            link.send("hello " + options.get("user") + " " + options.get("pass") + " " + options.get("playarg"));
            post(LGPlayer.LG_CTRL_STATE, LGErrorCode.CTRL_CONNECT_START, 0);
            post(LGPlayer.LG_PLAY_STATE, LGErrorCode.PLAY_PREPARE, 2);
            link.readLines(this::onDeviceLine);
        }, "lgplayer-connect").start();
        return 0;
    }

    private void onDeviceLine(String line) {
        if (line == null) {
            post(LGPlayer.LG_CTRL_STATE, LGErrorCode.CTRL_CONNECT_STOP, 0);
            post(LGPlayer.LG_PLAY_STATE, LGErrorCode.PLAY_STOP, 0);
            return;
        }
        String[] w = line.split(" ");
        switch (w[0]) {
            case "size":
                post(LGPlayer.LG_VIDEO_SIZE, Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                if (!streaming) {
                    streaming = true;
                    post(LGPlayer.LG_PLAY_STATE, LGErrorCode.PLAY_START, 0);
                }
                break;
            case "rotate":
                post(LGPlayer.LG_CMD, 1, Integer.parseInt(w[1]));
                break;
            case "ime":
                post(LGPlayer.LG_CMD, 2, Integer.parseInt(w[1]));
                break;
            case "busy":
                post(LGPlayer.LG_PLAY_STATE, LGErrorCode.PLAY_NO_UPDATE, 0);
                break;
            case "clarity":
                post(LGPlayer.LG_PLAY_STATE, LGErrorCode.PLAY_SETIMAGECLARITY, Integer.parseInt(w[1]));
                break;
            case "error":
                post(LGPlayer.LG_PLAY_STATE, LGErrorCode.PLAY_ERROR, Integer.parseInt(w[1]));
                break;
            case "ctrlerror":
                post(LGPlayer.LG_CTRL_STATE, LGErrorCode.CTRL_CONNECT_FAIL, Integer.parseInt(w[1]));
                break;
            default:
                break;
        }
    }

    private void post(int what, int arg1, int arg2) {
        ReflectionHelpers.callStaticMethod(LGPlayer.class, "postEvent",
                ClassParameter.from(Object.class, weakThiz), ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2));
    }

    private int send(String line) {
        DeviceLink current = link;
        return current == null ? -1 : current.send(line);
    }

    private int hangUp() {
        DeviceLink current = link;
        link = null;
        streaming = false;
        if (current != null) {
            current.close();
        }
        return 0;
    }

    @Implementation
    protected int _stop() {
        return hangUp();
    }

    @Implementation
    protected int _deinit(long ptr) {
        return hangUp();
    }

    @Implementation
    protected int _shutdown() {
        return hangUp();
    }

    /** The stream restarts with the current playarg: its first size line starts play again. */
    @Implementation
    protected int _setReconnect() {
        streaming = false;
        return send("reconnect " + options.get("playarg"));
    }

    @Implementation
    protected int _setClarity(int imagelevel) {
        return send("clarity " + imagelevel);
    }

    @Implementation
    protected int _sendCmd(int cmd, int arg) {
        return send("cmd " + cmd + " " + arg);
    }

    @Implementation
    protected int _sendText(String text) {
        return send("text " + text);
    }

    @Implementation
    protected int _clipText(String text) {
        return send("clip " + text);
    }

    @Implementation
    protected int _writeDevice(int type, int devid, int cmd, int angle) {
        return send("device " + type + " " + devid + " " + cmd + " " + angle);
    }

    @Implementation
    protected int _mouseKey(boolean down, int code, float x, float y, float w, float h) {
        return send("mousekey " + (down ? 1 : 0) + " " + code + " " + (int) x + " " + (int) y + " " + (int) w + " " + (int) h);
    }

    @Implementation
    protected int _mouseMotion(float x, float y, float w, float h) {
        return send("motion " + (int) x + " " + (int) y + " " + (int) w + " " + (int) h);
    }

    @Implementation
    protected int _mouseMotionEx(int x, int y) {
        return send("motionex " + x + " " + y);
    }

    @Implementation
    protected int _keyEvent(boolean down, int code, int mod, int up, int sym) {
        return send("keyevent " + (down ? 1 : 0) + " " + code + " " + mod + " " + up + " " + sym);
    }

    @Implementation
    protected int _keydown(int key) {
        return send("keydown " + key);
    }

    @Implementation
    protected int _keyup(int key) {
        return send("keyup " + key);
    }

    @Implementation
    protected int _pointsEvent(int action, int count, int[] xs, int[] ys, float w, float h) {
        return send("points " + action + " " + count + " " + join(xs) + " " + join(ys) + " " + (int) w + " " + (int) h);
    }

    private static String join(int[] values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            sb.append(i == 0 ? "" : ",").append(values[i]);
        }
        return sb.toString();
    }
}
