/*
 * Plays a remote video stream through a native library on a SurfaceView and forwards control input
 * to it. prepare creates the native instance. start stores options as a "playarg" string,
 * registers the surface callback, then polls until a valid surface is recorded before the native
 * start runs. Native events arrive as (what, arg1, arg2) via postEvent and are replayed on a
 * Looper thread by EventHandler into the ILGPlayer notify methods. The input and option methods
 * forward straight to their native counterparts.
 */
package com.pelvevik.lgplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.pelvevik.media.player.IjkMediaPlayer;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LGPlayer extends ILGPlayer  implements SurfaceTexture.OnFrameAvailableListener {

    /**
     * Message what values understood by EventHandler; arg1 and arg2 carry the state and its
     * argument.
     */
    public static final int LG_CTRL_STATE  = 12;
    public static final int LG_PLAY_STATE = 13;
    public static final int LG_VIDEO_SIZE = 14;
    public static final int LG_CMD = 16;

    /**
     * Option keys for setopt and setoptInt.
     */
    public static final String OPT_CONTROL_OVER_TCP = "control_over_tcp";
    public static final String OPT_PLAY_OVER_TCP = "rtsp_over_tcp";
    public static final String OPT_MEDIACODEC = "decode_video_hw";
    public static final String OPT_LIVECHECK_TIMER = "live_check_timer";
    public static final String OPT_PORT_CONTORL = "port_ctrl";

    public static final String OPT_TOKEN_CHECK = "auth";
    public static final String OPT_TOKEN_USER = "user"; //用户验证
    public static final String OPT_TOKEN_PASS = "pass"; //密码验证

    static {
        // Library loading depends on LGUtil's flag, which is read once when this class
        // initializes, so setIsLoadLibrary must run before LGPlayer is first used.
        if (LGUtil.getIsLoadLibrary()) {
            IjkMediaPlayer.loadLibrary();
        }
    }

    public LGPlayer(Context ctx) {
        super(ctx);
        this.ctx = ctx;
        // The native side gets a weak reference so it can point back at this player without
        // keeping the view alive. postEvent and setFrameAvaListener expect this same kind of
        // object.
        _setup(new WeakReference<LGPlayer>(this));
        Looper looper;
        // Events are handled on the constructing thread's Looper when it has one, otherwise on the
        // main Looper.
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
    }
    private native void _setup(Object weakThiz);
    private  native long _init(Object ctx);
    private native int _setsurface(Surface surface);
    private native int _start(String url);
    public static native int _decodeTest(String url, int duration);
    private native int _stop();
    private native int _setReconnect();
    private native int _deinit(long ptr);
    private native int _update();
    private native int _writeDevice(int type, int devid, int cmd, int angle);
    private native int _sendText(String text);
    private native int _clipText(String text);
    private native int _shutdown();
    private native int _setopt(String k, String v);
    private native int _setoptInt(String k, int v);
    private native int _setClarity(int imagelevel);

    private native int _mouseKey(boolean move, int code, float x, float y, float u, float v);
    private native int _mouseMotion(float x, float y, float u, float v);
    private native int _mouseMotionEx(int x, int y);
    private native int _keyEvent(boolean down, int code, int mod, int up, int sym);
    private native int _sendCmd(int cmd, int arg);
    private native int _keydown(int qnkey);
    private native int _keyup(int qnkey);
    private native int _pointsEvent(int deviceId, int eventType, int[] pointIds, int[] buttonIds, float strength, float responsePressure);
    /**
     * Makes this player the frame listener of a SurfaceTexture, so each new frame calls _update;
     * does nothing once the player has been collected.
     */
    protected static void setFrameAvaListener(Object weakThiz,SurfaceTexture surface){
        LGPlayer mp = (LGPlayer)((WeakReference)weakThiz).get();
        if( null==mp )
            return;
        surface.setOnFrameAvailableListener(mp);
    }
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        _update();
    }

    /**
     * Moves an event onto the handler's Looper thread, so listeners never run on the posting
     * thread. It is dropped if the reference is null, the player was collected, or there is no
     * handler.
     */
    private static void postEvent(Object weakThiz, int what, int arg1, int arg2) {
        if (weakThiz != null) {
            LGPlayer mp = (LGPlayer) ((WeakReference) weakThiz).get();
            if (null == mp)
                return;
            if (mp.mEventHandler != null) {
                Message m = mp.mEventHandler.obtainMessage(what, arg1, arg2);
                mp.mEventHandler.sendMessage(m);
            }
        }
    }

    private static class EventHandler extends Handler {
        private final WeakReference<LGPlayer> playerRef;

        public EventHandler(LGPlayer player, Looper looper) {
            super(looper);
            playerRef = new WeakReference<LGPlayer>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            // The handler holds the player weakly, so queued messages don't keep a discarded
            // player alive; those messages are logged and dropped.
            final ILGPlayer player = playerRef.get();
            if (player == null) {
                LGUtil.L("LGPlayer went away with unhandled events");
                return;
            }
            switch (msg.what) {
                case LG_CMD:
                    // For LG_CMD, arg1 1 means rotate with arg2 as the value, and arg1 2 means IME
                    // popup with arg2 == 1 meaning shown; other arg1 values are ignored.
                    if (msg.arg1 == 1) {
                        player.notifyOnRotate(msg.arg2);
                    } else if (msg.arg1 == 2) {
                        player.notifyOnImePopup(msg.arg2 == 1);
                    }
                    break;
                case LG_CTRL_STATE:
                    player.notifyOnControl(msg.arg1, msg.arg2);
                    break;
                case LG_PLAY_STATE:
                    player.notifyOnPlay(msg.arg1, msg.arg2);
                    break;
                case LG_VIDEO_SIZE:
                    player.notifyVideoSize(msg.arg1,msg.arg2);
                    break;
                default:
                    break;
            }
        }
    }
    private EventHandler mEventHandler = null;
    private long ptr;

    @Override
    public int prepare() {
        // A handle of 0 means native init failed, and start refuses to run while ptr is 0.
        ptr = _init(ctx);
        if(ptr==0)
            return -1;
        return 0;
    }
    @Override
    public int release() {
        // Passes the handle from prepare but leaves ptr unchanged.
        _deinit(ptr);
        return 0;
    }
    @Override
    public int deinit(long ptr){
        return _deinit(ptr);
    }
    @Override
    public int setReconnect(int imagelevel){
        // For example imagelevel 2 sets playarg to "imagelevel#2" before asking the native side to
        // reconnect.
        setopt("playarg","imagelevel#"+imagelevel);
        return _setReconnect();
    }
    @Override
    public int setopt(String k, String v)
    {
        return _setopt(k,v);
    }
    @Override
    public int setoptInt(String k, int v)
    {
        return _setoptInt(k,v);
    }
    @Override
    public int setImageClarity(int imagelevel) {
        return _setClarity(imagelevel);
    }
    @Override
    public int writeDevice(int type , int devid , int pressed , int flag){
        return _writeDevice(type,devid,pressed,flag);
    }

    @Override
    public int clipText(String text){
        return _clipText(text);
    }
    @Override
    public int sendText(String text){
        return _sendText(text);
    }
    @Override
    public int sendCmd(int cmd, int arg){
        return _sendCmd(cmd,arg);
    }
    @Override
    public int mouseKey(boolean move, int code, float x, float y, float u, float v){
        return _mouseKey(move, code, x, y, u, v);
    }
    @Override
    public int mouseMotion(float x, float y, float u, float v){
        return _mouseMotion(x, y, u, v);
    }
    @Override
    public int mouseMotionEx(int x, int y){
        return _mouseMotionEx(x, y);
    }
    @Override
    public int keyEvent(boolean down, int code, int mod, int up, int sym){
        return _keyEvent(down, code, mod, up, sym);
    }
    @Override
    public int keydown(int qnkey){
        return _keydown(qnkey);
    }
    @Override
    public int keyup(int qnkey){
        return _keyup(qnkey);
    }
    @Override
    public int pointsEvent(int deviceId, int eventType, int[] pointIds, int[] buttonIds, float strength, float responsePressure){
        return _pointsEvent(deviceId, eventType, pointIds, buttonIds, strength, responsePressure);
    }

    @Override
    public int start(String url) {
        synchronized (this) {
            if(ptr==0) {
                return -1;
            }
            // started is set before the direct surfaceChanged call, since the callback ignores
            // surfaces while not started.
            started = true;
            // The holder ignores a callback it already has, so repeated starts register it once.
            getHolder().addCallback(mSHCallback);
            // A surface made before this start gets no new surfaceChanged, so it is taken now.
            if (getHolder().getSurface().isValid()) {
                mSHCallback.surfaceChanged(getHolder(), 0, 0, 0);
            }
            // The -1 here is schedule's fixed return, not a failure. The native start happens
            // later on the DelayStart handler, once a valid surface holder is recorded.
            return mDelayStart.schedule(url);
        }
    }

    @Override
    public int start(String url, int imagelevel){
        HashMap<String, String> options = new HashMap<String, String>();
        // These become a playarg such as "imagelevel#3#platform#1", in HashMap iteration order.
        options.put("imagelevel", "" + imagelevel);
        options.put("platform", "1");
        return start(url,options);
    }
    @Override
    public int start(String url, Map<String, String> options) {
        if (options != null) {
            String kv = "";
            boolean isOptSet = false;
            Iterator<Map.Entry<String, String>> iterator = options.entrySet()
                    .iterator();
            // Entries are joined as key#value with # between pairs, so {a=1, b=2} gives "a#1#b#2"
            // in the map's iteration order. A null or empty map sends no playarg.
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String k = entry.getKey();
                String v = entry.getValue();
                kv += k + "#" + v;
                if (iterator.hasNext()) {
                    kv += "#";
                }
                isOptSet = true;
            }
            if (isOptSet) {
                setopt("playarg", kv);
            }
        }
        return start(url);
    }

    @Override
    public int stop() {
        synchronized (this) {
            // Cancelling stops a pending run from calling _start after stop. Clearing the holder
            // makes any later run wait for a new surfaceChanged while started.
            mDelayStart.cancel();
            started = false;
            mSurfaceHolder = null;
            return _stop();
        }

    }
    // 等待surface有效后再开始播放
    private class DelayStart implements Runnable{
        private String pendingUrl = null;
        private Handler handler = null;
        public DelayStart(){
            // Handler() binds to the thread building the LGPlayer, since this field initializer
            // runs in the constructor; that thread must have a Looper, and run executes there.
            handler = new Handler();
        }
        public int schedule(String url){
            // Only the latest URL stays pending, and a previous unfinished schedule is dropped.
            cancel();
            pendingUrl = url;
            handler.postDelayed(this,0);
            return -1;
        }
        public void cancel(){
            try
            {
                handler.removeCallbacks(this);
            }catch (Exception e){}
        }
        @Override
        public void run(){
            // Retries every 100 ms until surfaceChanged has recorded a valid holder, which only
            // happens while started.
            if( null==mSurfaceHolder || !mSurfaceHolder.getSurface().isValid() ){
                handler.postDelayed(this, 100);
            }else{
                _start(pendingUrl);
            }
        }
    };
    private DelayStart mDelayStart= new DelayStart();
    @Override
    public int shutdown() {
        return _shutdown();
    }

    private SurfaceHolder mSurfaceHolder = null;
    private  Context ctx = null;
    private boolean started = false;
    SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            LGUtil.L("LGPlayer SurfaceChanged:" + format + ":" + width);
            // Surface changes before start are ignored; a surface that already exists is picked up
            // by start's own call.
            if (!started) {
                return;
            }
            if (holder != null && holder.getSurface().isValid()) {
                LGPlayer.this._setsurface(holder.getSurface());
            }
            // Storing the holder is what lets DelayStart go ahead with the native start.
            mSurfaceHolder = holder;
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            LGUtil.L("LGPlayer SurfaceCreate");
        }
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            LGUtil.L("LGPlayer Destroy");
            // Losing the surface fully stops playback and any pending start, so a new start call
            // is needed once a surface exists again.
            stop();
        }
    };

}
