/*
 * A stereo VR video player view that ties a media player to an LGVR renderer, a head sensor, a
 * Wi-Fi receiver and native code. The constructor hands native code a weak reference through
 * setup, then builds the event handler and calls init(Context). Native events come in through the
 * static postEvent and go to PlayerHandler, which calls the notify methods. Those methods drive an
 * IMediaPlayer that draws into the surface obtained from LGVR, and its listeners and a progress
 * timer report back through nativeVideoPlayInfo. start(VRArg) launches VrRunner, which waits for a
 * valid surface before native init, and stop() undoes playback, runner, sensor and timer.
 */
package com.pelvevik.media.player.vr;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvevik.lgplayer.LGUtil;
import com.pelvevik.media.player.AndroidMediaPlayer;
import com.pelvevik.media.player.IMediaPlayer;
import com.pelvevik.media.player.IjkMediaPlayer;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings({ "deprecation", "unused" })
public class LGVRPlayer extends ILGVRPlayer{
	// Class.toString() puts "class " before the fully qualified name, so log lines carry that
	// whole string as their tag.
	private static String TAG = LGVRPlayer.class.toString();
    // Layout modes read by setVideoLayout; mVideoLayout stores the last one applied and starts as
    // VIDEO_LAYOUT_STRETCH.
    public static final int VIDEO_LAYOUT_ORIGIN      = 0; // 以原始视频宽高为准
    public static final int VIDEO_LAYOUT_SCALE       = 1; // 按视频宽高比缩到屏幕宽高比
    public static final int VIDEO_LAYOUT_STRETCH     = 2; // 按视频宽高比拉伸到屏幕宽高比
    public static final int VIDEO_LAYOUT_ZOOM        = 3; // 按视频宽高比缩放到屏幕宽高比
    public static final int VIDEO_MODE_SINGLE        = 0; //单屏
    public static final int VIDEO_MODE_DOUBLE        = 1; //双屏
    public static final int VIDEO_MODE_SCALE         = 2; //比例
    public static final int VIDEO_MODE_PANO          = 4; //全景
    public static final int VIDEO_MODE_DISTORT       = 8; //畸变
    // Message codes that PlayerHandler switches on; postEvent builds messages carrying these codes
    // along with two int arguments and an optional string.
    public static final int DP_MSG_STARTPLAY = 0x100;
	public static final int DP_MSG_SHOWTOAST = 0x101;
	public static final int DP_MSG_PLAYSTATE = 0x102;
	public static final int DP_MSG_BACK      = 0x103;
	public static final int DP_MSG_SEEK      = 0x104;
	public static final int DP_MSG_STOPPLAY  = 0x105;
    // Values for mCurrentState and mTargetState; isInPlaybackState treats ERROR, IDLE and
    // PREPARING as having no usable player.
    private static final int STATE_ERROR              = -1;
    private static final int STATE_IDLE               = 0;
    private static final int STATE_PREPARING          = 1;
    private static final int STATE_PREPARED           = 2;
    private static final int STATE_PLAYING            = 3;
    private static final int STATE_PAUSED             = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    private static final int STATE_SUSPEND            = 6;
    private static final int STATE_RESUME             = 7;
    private static final int STATE_SUSPEND_UNSUPPORTED = 8;
    // First argument of nativeVideoPlayInfo, sent from the media player listeners, the progress
    // timer, stopPlay, pause and resume.
    private static final int PLAY_INF_ERROR = 1;			//失败
    private static final int PLAY_INF_COMPLETED = 2;		//完成
    private static final int PLAY_INF_SEEK = 3;				//更新播放进度
    private static final int PLAY_INF_BUFFER = 4;			//缓冲
    private static final int PLAY_INF_INTERRUPT = 5;		//视频播放时，收到电话等事件断开
    private static final int PLAY_INF_PAUSE = 6;			//暂停
    private static final int PLAY_INF_RESUME = 7;			//继续播放
	private Context mContext = null;
	private LGVR mVrImp = null;
	private SurfaceHolder mSurfaceHolder = null;
	private Surface mTargetSurface = null;
	// Built while fields are initialised, so the no-argument Handler inside VrRunner is bound to
	// the looper of the thread that constructs the player.
	private VrRunner mRunManager = new VrRunner();
	private LGSensor mSensor = null;
	// Replaced by start(VRArg); VrRunner.run passes its mode value, url and hot_url to native
	// init.
	private VRArg mVrArg = new VRArg();
	private boolean mPlayVideo = false;
	Surface toastSurface;
	SurfaceTexture toastTexture;
	private Activity mActivity = null;
	private String mUa = "";

	// Picks the branch in createPlayer; it is read only when openVideo creates a player, so a
	// change applies to the next video opened.
	private VideoDecodeType mDecodeType = VideoDecodeType.Decode_HardWare;
	
	/*
	 * keep screen on
	 */
	private PowerManager.WakeLock mWakeLock = null;
	// A separate bright-screen lock, created and released only by keepScreenOn around actual
	// playback; mWakeLock is the dim lock created in init and switched by start, stop, resume and
	// pause.
	private PowerManager.WakeLock wakeLock = null;
	static {
        // Runs once, when the class is initialised, before any instance exists.
        IjkMediaPlayer.loadLibrary();
    }
	// Delivers event messages to the player on the handler's looper; the weak reference keeps
	// queued messages from holding the player alive, and messages arriving after it is collected
	// are logged and dropped.
	private static class PlayerHandler extends Handler {

		// Using weak reference to avoid blocking of garbage collecting.
		private final WeakReference<LGVRPlayer> playerRef;

		public PlayerHandler(LGVRPlayer player, Looper looper) {
			super(looper);
			this.playerRef = new WeakReference<LGVRPlayer>(player);
		}

		@Override
		public void handleMessage(Message msg) {

			LGVRPlayer player = playerRef.get();

			if (player == null) {
				LGUtil.L("LGVRPlayer went away with unhandled events");
				return;
			}

			switch (msg.what) {
			case DP_MSG_STARTPLAY:
			{
				Log.i("HL", "play:"+msg.obj);
				// arg1 is the start offset in seconds; notifyPlay turns it into milliseconds.
				player.notifyPlay((String)msg.obj, msg.arg1);
				break;
			}
			case DP_MSG_SHOWTOAST:{
				player.notifyShowToast((String)msg.obj);
				break;
			}
			case DP_MSG_PLAYSTATE:{
				// arg1 of 0 pauses through notifyPause, which suspends the media player; any other
				// value resumes.
				if(msg.arg1 == 0){
					player.notifyPause();
				}else{
					player.notifyResume();
				}
				break;
			}
			case DP_MSG_BACK:{
				player.notifyBack();
				break;
			}
			case DP_MSG_SEEK:{
				// arg2, the total length, is passed on but notifySeek does not use it.
				player.notifySeek(msg.arg1, msg.arg2);
				break;
			}
			case DP_MSG_STOPPLAY:{
				player.notifyStop();
				break;
			}
			}
		}
	}
    
	// Order matters: native setup gets the weak reference first, but postEvent drops events until
	// mEventHandler exists, and init must come after the handler because the Wi-Fi receiver posts
	// its work onto it. The handler uses the calling thread's looper when it has one, otherwise
	// the main looper.
	public LGVRPlayer(Activity activity) {
		super(activity);
		mActivity = activity;
		setup(new WeakReference<LGVRPlayer>(this));
		Looper looper;
        if ((looper = Looper.myLooper()) != null) {
        	mEventHandler = new PlayerHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
        	mEventHandler = new PlayerHandler(this, looper);
        } else {
            mEventHandler = null;
        }
		init(activity);
	}
	
	@Override
	public void setCodecType(VideoDecodeType type){
		mDecodeType = type;
	}
	
	/*
	 *  set hmd rotate
	 */
	@Override
	public void setHmdRotate(float roll, float pitch, float yaw){
		// Forwards head orientation to the renderer; mVrImp is set in init, which the constructor
		// always calls.
		mVrImp._setPanoRotate(roll, pitch, yaw);
	}
	
	/*
	 * UserAgent
	 */
	@Override
	public void setUserAgent(String ua){
		mUa = ua;
	}
	
	// Restarts the renderer and sensor and reacquires the dim lock, but does not start the media
	// player again; playback resumes only through DP_MSG_PLAYSTATE and resumePlay.
	@Override
	public void resume() {
        if(mWakeLock != null){
    		mWakeLock.acquire();
        }
		mVrImp.resume();
		mSensor.resume();
        
        nativeVideoPlayInfo(PLAY_INF_RESUME, 0, 0);
	}
	
	// Uses pausePlay(0), so the media player is paused rather than suspended, unlike notifyPause.
	@Override
	public void pause() {
        if(mWakeLock != null){
    		mWakeLock.release();
        }
		mVrImp.pause();
		mSensor.pause();
        
        pausePlay(0);
        
        nativeVideoPlayInfo(PLAY_INF_PAUSE, 0, 0);
	}
	
	// An invalid surface is ignored. For a valid one the holder goes to LGVR, and mTargetSurface
	// becomes the surface LGVR renders from, which openVideo later hands to the media player. It
	// is synchronized on the player, like getSurface and surfaceDestroyed.
	private void setSurfaceHolder(SurfaceHolder holder) { 
		synchronized (this) {
			if(holder != null && holder.getSurface().isValid()){
				mSurfaceHolder = holder;
				mVrImp.setDisplay(mSurfaceHolder);
				mTargetSurface = mVrImp.getShowSurface();
			}
		}
	}
	
	// Clears video size, aspect, pending seek and both states; called from init before any video
	// is opened.
	protected void initVideo() {
        mVideoWidth = 0;
        mVideoHeight = 0;
        mVideoSarNum = 0;
        mVideoSarDen = 0;
        mSeekWhenPrepared = 0;
        mCurrentState = STATE_IDLE;
        mTargetState = STATE_IDLE;
        requestFocus();
	}

	// Defers VR start until a surface is usable; start posts run onto the handler, and run keeps
	// reposting itself every 100 ms until the holder's surface is valid.
	private class VrRunner implements Runnable{
		private Handler handler = null;
		private boolean running = false;
		private int state = 0; //0-init; 1-start
		
		public VrRunner(){
			handler = new Handler();
		}
		
		public boolean isRunning(){
			return running;
		}
		
		/**
		 * State is set to 1 before the loop, so the wait loop never runs and start always posts
		 * run and returns 0.
		 */
		public synchronized int start(){
			running = true;
			state = 1;
			while(state == 0){
				try{
					Thread.sleep(100);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
			}
			
			if(state == 1){
				handler.postDelayed(this, 0);
			}else{
				running = false;
				return -1;
			}
			return 0;
		}
		
		/**
		 * The removal is wrapped so that running is cleared even if stopping the renderer throws.
		 * Native uninit follows, and the Wi-Fi receiver that init registered is unregistered, so a
		 * later start does not register it again.
		 */
		public synchronized void stop(){
			try{
				mVrImp.stopDeepVR();
				handler.removeCallbacks(this);
			}catch(Exception e){
				
			}finally{
				running = false;
			}
			uninit();
			stopWifiReceiver(mContext);
		}
		
		/**
		 * Once the surface is valid this starts LGVR and native init a single time and posts
		 * nothing further; until then it retries after 100 ms.
		 */
		@Override
		public void run() {
			// wait until the surface is valid before starting VR
			if(mSurfaceHolder != null && mSurfaceHolder.getSurface().isValid()){
				mVrImp.start();
				init(mVrArg._mode.getValue(), mVrArg._url, mVrArg._hot_url);
			}else{
				handler.postDelayed(this, 100);
			}
		}
		
	}
	
	/*
	 * init
	 */
	protected void init(Context ctx) {
		
		// Steps, in order: Wi-Fi receiver, the LGVR singleton set to DEEP_VR and prepared
		// asynchronously, the surface callback (so surfaceChanged feeds setSurfaceHolder), the
		// sensor, and a reset of video state. The dim wake lock is only created here; start and
		// resume acquire it.
		mContext = ctx;
		startWifiReceiver(mContext, mEventHandler);
		mVrImp = LGVR.getInstance();
		mVrImp.setup(LGVR.PlayMode.DEEP_VR);
		mVrImp.prepareAsync(ctx);
		getHolder().addCallback(mSHCallback);
		requestLayout();
		invalidate();		
		mSensor = new LGSensor(ctx, this);
		mSensor.start();
		initVideo();
		
		/*
		 * keep screen on
		*/
		mWakeLock = ((PowerManager) ctx.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "LGVRPlayer");
	}
	
	// The holder is taken in surfaceChanged rather than surfaceCreated. On destruction LGVR is
	// told first, then both surface references are cleared under the player's lock so getSurface
	// returns null.
	SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Log.i("HL", "surfaceChanged:"+holder.getSurface()+":"+width+"=="+height);
			setSurfaceHolder(holder);
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.i("HL", "surfaceCreated:"+holder.getSurface());
			
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			mVrImp.surfaceDestoryed();
			synchronized (LGVRPlayer.this) {
				mTargetSurface = null;
				mSurfaceHolder = null;
			}
		}
	};
	
	////////////////////////////////////////////////////////////////////
	//////////////ijkplayer//////////////////////////////////////////
	private int mCurrentState = STATE_IDLE;
	// mCurrentState is what the media player has reached; mTargetState is what was last requested,
	// and startPlay and pausePlay set it even when no player is ready.
	private int mTargetState = STATE_IDLE;
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	private int mSurfaceWidth = 0;
	private int mSurfaceHeight = 0;
	private int mVideoSarNum = 0;
	private int mVideoSarDen = 0;
	private long mSeekWhenPrepared = 0;  // recording the seek position while preparing
	// -1 means unknown; openVideo sets it so getDuration reads it again from the new player.
	private long mDuration = 0;
	// Kept across openVideo so resumePlay can reopen a completed video; openVideo only parses a
	// new path while this is null, and stopPlay clears it when it releases a player.
	private Uri mUri = null;
	/**
	 * Set the display options
	 *
	 * @param layout     <br>
	 *                   VIDEO_LAYOUT_ORIGIN = 0, 视频原始大小 <br>
	 *                   VIDEO_LAYOUT_SCALE = 1, 按比例撑满至全屏 <br>
	 *                   VIDEO_LAYOUT_STRETCH = 2, 拉伸至全屏 <br>
	 *                   VIDEO_LAYOUT_ZOOM = 3, 按比例缩放至全屏
	 */
	private int mVideoLayout = VIDEO_LAYOUT_STRETCH;     //黑边
	// In order: PREPARED and target PLAYING, read the video size, apply any pending seek (the
	// state now lets seekTo reach the player), set the layout and start. setVideoLayout copies the
	// video size into mSurfaceWidth and mSurfaceHeight, so right after it the sizes match and
	// startPlay runs. A zero-size video starts as well. Finally the frame listener is registered.
	IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
	    @Override
	    public void onPrepared(IMediaPlayer mp) {
	        mCurrentState = STATE_PREPARED;
	        mTargetState = STATE_PLAYING;

	        mVideoWidth = mp.getVideoWidth();
	        mVideoHeight = mp.getVideoHeight();

	        long seekToPosition = mSeekWhenPrepared;
	        if (seekToPosition != 0) {
	            seekTo(seekToPosition);
	        }
	        if (mVideoWidth != 0 && mVideoHeight != 0) {
	            setVideoLayout(mVideoLayout);
	            if (mSurfaceWidth == mVideoWidth && mSurfaceHeight == mVideoHeight) {
	                // We didn't actually change the size (it was already at the size
	                // we need), so we won't get a "surface changed" callback, so
	                // start the video here instead of in the callback.
	                if (mTargetState == STATE_PLAYING) {
	                    startPlay();
	                }
	            }
	        }else{
	        	if(mTargetState == STATE_PLAYING){
	        		startPlay();
	        	}
	        }
	        preparePlayVideo();
	    }
	};
	
	IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
	    @Override
	    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
	    }
	};
	// Holds the spot where playback stopped early. setRecord keeps a pair only when 0 < pos < dur
	// and otherwise zeroes both: (100, 200) is kept, (250, 200) or (0, 0) clears it. Readers
	// multiply the position by 1000 to seek in milliseconds.
	private class RecordState{
		private int position = 0;
		private int duration = 0;
		private boolean pending = false;
		
		public RecordState(){
			
		}
		
		public int getDuration(){
			return duration;
		}
		public synchronized void setRecord(int pos, int dur){
			if(pos > 0 && dur > 0 && dur > pos){
				position = pos;
				duration = dur;
			}else{
				position = 0;
				duration = 0;
			}
		}
		
		public int getPosition(){
			return position;
		}
	}
	private RecordState mRecordState = new RecordState();
	private IMediaPlayer mMediaPlayer = null;
	// Both decode types use IjkMediaPlayer and differ only in the mediacodec flag; any other type
	// gets AndroidMediaPlayer. start-on-prepared 0 leaves starting to startPlay, called from
	// onPrepared. The user agent option is set only when mUa is non-empty.
	private IMediaPlayer createPlayer(VideoDecodeType type) {
		IMediaPlayer mediaPlayer = null;
		if(type == VideoDecodeType.Decode_HardWare || type == VideoDecodeType.Decode_SoftWare){
            boolean useMediaCodec = type == VideoDecodeType.Decode_HardWare;
            IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();

            // option categories: 4 = player, 1 = format, 2 = codec
            ijkMediaPlayer.setOption(4, "mediacodec", useMediaCodec ? 1 : 0);
            ijkMediaPlayer.setOption(4, "opensles", 0);
            ijkMediaPlayer.setOption(4, "overlay-format", 842225234);
            ijkMediaPlayer.setOption(4, "framedrop", 12);
            ijkMediaPlayer.setOption(4, "start-on-prepared", 0);

            ijkMediaPlayer.setOption(1, "http-detect-range-support", 0);

            ijkMediaPlayer.setOption(2, "skip_loop_filter", 10);
            if(mUa != null && mUa.length() > 0)
             ijkMediaPlayer.setOption(1, "user-agent", mUa);
            
            mediaPlayer = ijkMediaPlayer;
		}else{
			mediaPlayer = new AndroidMediaPlayer();
		}

        return mediaPlayer;
    }
	
	// The player is rebuilt on each call. The old one is released with its target state kept,
	// listeners are attached, the data source and the LGVR surface are set, and preparation is
	// asynchronous, ending in onPrepared. If mUri is already set, the path argument is ignored.
	protected void openVideo(String path) {
		if(mUri == null){
			if(path == null){return;}
			Uri uri = Uri.parse(path);
			if(uri == null){return;}
			mUri = uri;
		}
        // we shouldn't clear the target state, because somebody might have
        // called start() previously
		// pause music
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        mContext.sendBroadcast(i);
        // false keeps mTargetState, so a start requested before this call is not lost.
        release(false);
        try {
        	mDuration = -1;
            mMediaPlayer = createPlayer(mDecodeType);
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mMediaPlayer.setOnInfoListener(mInfoListener);
            mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
            mMediaPlayer.setDataSource(mUri.toString());
            // mTargetSurface is null until surfaceChanged has delivered a valid surface.
            mMediaPlayer.setSurface(mTargetSurface);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.prepareAsync(mContext);
            mCurrentState = STATE_PREPARING;

        } catch (Exception ex) {
            Log.e(TAG, "Unable to open content: " + mUri, ex);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        requestLayout();
        invalidate();
    }

    // reset comes before release; mCurrentState always returns to IDLE, while mTargetState is
    // cleared only when asked.
    private void release(boolean cleartargetstate) {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            //如果不是恢复播放,保留状态
            mCurrentState = STATE_IDLE;
            if (cleartargetstate) {
                mTargetState  = STATE_IDLE;
            }
        }
    }	
    
    private IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        // pos and dur come from the player implementation; the check compares them directly, so
        // they must share a unit.
        @Override
        public void onCompletion(IMediaPlayer mediaPlayer, int pos, int dur) {
        	// A stop reported more than 5 units before the end is treated as an interruption, not
        	// completion: the position is recorded so that resuming goes back there.
        	// Example: pos 100, dur 200 records (100, 200) and reports PLAY_INF_INTERRUPT; pos
        	// 196, dur 200 counts as completed.
        	if(pos <= 0 || pos >= dur-5){
        		mCurrentState = STATE_PLAYBACK_COMPLETED;
                mTargetState = STATE_PLAYBACK_COMPLETED;
                nativeVideoPlayInfo(PLAY_INF_COMPLETED, 0, 0);
        	}else{
				Log.i("HL", "pos:"+pos+";"+dur);
				mRecordState.setRecord(pos, dur);
            	mCurrentState = STATE_PAUSED;
            	mTargetState = STATE_PAUSED;
                nativeVideoPlayInfo(PLAY_INF_INTERRUPT, 0, 0);
        	}
        }
    };    
    
    // Marks both states as ERROR, which takes the player out of playback state, and reports
    // PLAY_INF_ERROR with zero position and duration.
    private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
        	mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            nativeVideoPlayInfo(PLAY_INF_ERROR, 0, 0);
            return true;
        }
    };
    
    private IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        }
    };
    
    
    // Only buffering start and end are forwarded, as PLAY_INF_BUFFER with 1 and 0; everything
    // else, and anything after the player is released, is swallowed.
    private IMediaPlayer.OnInfoListener mInfoListener =
            new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (mMediaPlayer == null)
                return true;

            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                	nativeVideoPlayInfo(PLAY_INF_BUFFER, 1, 0);
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                	nativeVideoPlayInfo(PLAY_INF_BUFFER, 0, 0);
                    break;
                default:
                    break;
            }
            return true;
        }
    };
	
    private IMediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
        }
    };
    
    
    
    
    // True for PREPARED, PLAYING, PAUSED, PLAYBACK_COMPLETED and the other non-excluded states,
    // provided a player exists.
    protected boolean isInPlaybackState() {
        return (mMediaPlayer != null &&
                mCurrentState != STATE_ERROR &&
                mCurrentState != STATE_IDLE &&
                mCurrentState != STATE_PREPARING);
    }
    
    protected int getCurrentPosition() {
        if (isInPlaybackState()) {
            return (int) mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }
    
    // The first positive duration is cached until openVideo resets it. Outside playback state the
    // result is -1; a non-positive value from the player is asked for again on the next call.
    protected int getDuration() {
        if (isInPlaybackState()) {
        	if(mDuration > 0){
        		return (int) mDuration;
        	}
            mDuration = mMediaPlayer.getDuration();
        } else {
            mDuration = -1;
        }
        return (int) mDuration;
    }
    
    private boolean isPlaying(){
    	return isInPlaybackState() && mMediaPlayer.isPlaying();
    }
    
    // A recorded interruption is consumed here: position 42 seeks to 42000 ms and clears the
    // record. The timer task is created once and scheduled every 600 ms to send position and
    // duration in whole seconds, e.g. 12500 ms becomes 12. The bright lock is taken before the
    // player starts.
    protected void startPlay(){
    	if(isInPlaybackState()){
    		int pos = mRecordState.getPosition();
    		int dur = mRecordState.getDuration();
    		if(pos > 0 && dur > 0){
    			seekTo(pos*1000);
    			Log.i("HL", "data================="+pos+":"+dur);
    			mRecordState.setRecord(0, 0);
    		}
    		if(timer != null){
    			if(task == null){
    				task = new TimerTask() {
        				@Override
        				public void run() {
        					try {
        						nativeVideoPlayInfo(PLAY_INF_SEEK, getCurrentPosition()/1000, getDuration()/1000);
        					} catch (Exception e) {
        						// stopPlay released the media player between the check and the read
        					}
        				}
        			};
    			}
        		timer.schedule(task, 0, 600);
    		}
    		keepScreenOn(mContext, true);
    		mMediaPlayer.start();
    		mCurrentState = STATE_PLAYING;
    	}
		mTargetState = STATE_PLAYING;
    }
    
    public void keepScreenOn(Context context, boolean on){
    	// One wake lock at a time: a call with true while it is held does nothing, and stopPlay
    	// releases it.
    	if(on){
    		if(wakeLock == null){
    			// ON_AFTER_RELEASE makes the screen stay on a little longer after the lock is
    			// released.
    			wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
    					.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "==KeepScreenOn==");
    			wakeLock.acquire();
    		}
    		return;
    	}
    	if(wakeLock != null){
    		wakeLock.release();
    		wakeLock = null;
    	}
    }
    
    // type 0 calls pause() and any other value calls suspend(); both count as PAUSED here, which
    // is what resumePlay checks for.
    protected void pausePlay(int type){
    	if (isInPlaybackState()) {
            mMediaPlayer.isPlaying();
        	if(type == 0){
        		mMediaPlayer.pause();
        	}else{
        		mMediaPlayer.suspend();
        	}
            mCurrentState = STATE_PAUSED;
        }
		mTargetState = STATE_PAUSED;
    }
    
    // Cancels the progress task but keeps the Timer for the next startPlay. It drops any recorded
    // interruption, stops and releases the player, releases the bright lock and sends position and
    // duration 0 so native progress resets.
    protected void stopPlay(){
    	try{
    		if(task != null)task.cancel();
    	}catch (Exception e) {
		}
    	task = null;
    	if(mRecordState != null){
    		mRecordState.setRecord(0, 0);
    	}
    	if(mMediaPlayer != null){
    		mMediaPlayer.stop();
    		mMediaPlayer.release();
    		mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            mTargetState = STATE_IDLE;
            mUri = null;
    	}
    	keepScreenOn(mContext, false);
    	nativeVideoPlayInfo(PLAY_INF_SEEK, 0, 0);
    }
    
    // msec is in milliseconds. Without a prepared player it is stored and applied in onPrepared;
    // otherwise it is applied now and any stored value is dropped.
    protected void seekTo(long msec) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }
    
    // Two cases: a PAUSED player is started again and sent back to the recorded position; a
    // completed video is reopened from the start. The URI is read before stopPlay because stopPlay
    // clears mUri, and openVideo then adopts it again since mUri is null.
    protected void resumePlay(){
		//do suspend or complete
		Log.i("HL", "resumePlay:"+mCurrentState+";"+mMediaPlayer);
		if(mMediaPlayer != null && mCurrentState == STATE_PAUSED){
			mMediaPlayer.start();
			// Resuming a paused player starts it in place, an interrupted one goes back to the
			// recorded position once; a completed one is reopened from the start instead.
			if(mRecordState.getPosition() > 0){
				seekTo(mRecordState.getPosition()*1000);
				mRecordState.setRecord(0, 0);
			}
			mTargetState = STATE_RESUME;
		}else if(mCurrentState == STATE_PLAYBACK_COMPLETED){
			Uri uri = mUri;
			stopPlay();
			mSeekWhenPrepared = 0;
			openVideo(uri.toString());
		}
    }
    
    // Shared by startPlay (schedule), stopPlay (cancel task) and stop (cancel timer and set to
    // null); start creates a new Timer when this is null.
    Timer timer = new Timer();
    TimerTask task = null;
    
    protected void notifyStop(){
    	stopPlay();
    }
    
    // Playback is released before the activity finishes.
    protected void notifyBack(){
    	stopPlay();
    	mActivity.finish();
    }
    
    protected void notifyPause(){
    	pausePlay(1);
    }
    
    protected void notifyResume(){
    	Log.i("HL", "PlayState:resume===================");
    	resumePlay();
    }
    
    // The offset is in seconds: 30 becomes a pending 30000 ms seek that onPrepared applies, and a
    // negative value means the start. stopPlay comes first so openVideo takes the new URI.
    protected void notifyPlay(String uri, long seek){
    	stopPlay();
		mSeekWhenPrepared = seek < 0 ? 0:seek*1000;
		openVideo(uri);
    }
    
    protected void notifyShowToast(String text){
    	Log.i("HL", "text:"+text);
    	createVrToastOnUiThread(text);
    }
    
    // Converts seconds to milliseconds; deferred to onPrepared if no player is ready.
    protected void notifySeek(int sec, int total_sec){
    	seekTo(sec*1000);
    }
    
    /*
     * Native 
     */
    private static native SurfaceTexture nativeGetPopupSurfaceTexture();//准备好之后，执行nativePopup可以输出显示到surface
    // Shows the toast texture at the given size for the given timeout; clearVrToasts passes 0, 0
    // and -1.
    private static native void nativePopup(int width, int heght, float timeout);
    private static native void nativeWifiEvent(int wifiState, int signalLevel);
    private static native void nativeVideoPlayInfo(int state, int pos, int dur);
    
    // When LGVR reports a frame, native prepare is posted 200 ms later on the event handler, so it
    // runs on that handler's looper.
    private void preparePlayVideo(){
    	mVrImp.registerFrameComming(new LGVR.OnFrameComingListener() {
			
			@Override
			public void onFrameComming() {
				mEventHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						prepare();
					}
				}, 200);
			}
		});
    	
    }
    
    /*
     * wifi event receiver
     */
    private static class WifiStateReceiver extends BroadcastReceiver{
    	/**
    	 * Work is done on callbackHandler, the event handler of the player that registered last.
    	 * The last signal level (0 to 4, from 5 levels) and Wi-Fi state are kept between
    	 * broadcasts, so each native report carries both, and other actions send nothing.
    	 */
    	public Handler callbackHandler;
    	public int signalLevel=0;
    	public int wifiState = 0;
    	@Override
    	public void onReceive(Context context, final Intent intent){
    		callbackHandler.post(new Runnable() {
				public void run(){
		    		Log.d(TAG, "onReceive Wifi, intent = " + intent);
		    		if(WifiManager.RSSI_CHANGED_ACTION.equals(intent.getAction())){
		    			int rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 0);
		    			signalLevel = WifiManager.calculateSignalLevel(rssi, 5);
		    			Log.d(TAG, "onReceive rssi = " + rssi + " level = " + signalLevel);
		    		}else if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())){
		    			wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
		    			Log.d(TAG, "onReceive wifiState = " + wifiState);
		    		}else{
		    			return;
		    		}
		    		nativeWifiEvent(wifiState, signalLevel);
				}
			});
    	}
    };
    public static WifiStateReceiver wifiReceiver = null;//Todo singleton
    public static IntentFilter wifiFilter = null;
    // Filter and receiver are static and built once; later calls only point the receiver at a new
    // handler and register it again. The application context is used, so registration is not tied
    // to the activity.
    public static void startWifiReceiver(Context context, Handler eventHandler){
    	Log.d(TAG, "Registering wifi receiver");
    	if (wifiFilter == null) {
            wifiFilter = new IntentFilter();
            wifiFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        }
    	if(wifiReceiver == null)wifiReceiver = new WifiStateReceiver();
    	wifiReceiver.callbackHandler = eventHandler;
    	context.getApplicationContext().registerReceiver(wifiReceiver, wifiFilter);
    }
    public static void stopWifiReceiver(Context context) {
    	Log.d(TAG, "Unregistering wifi receiver");
    	context.getApplicationContext().unregisterReceiver(wifiReceiver);
    }
	
    //Toast
	public void clearVrToasts() {
		// Size 0 with a negative timeout is what removes the toast on the native side.
		Log.v(TAG, "clearVrToasts, calling nativePopup");
        nativePopup(0, 0, -1.f);
    }
	// The view is measured unconstrained and laid out at its natural size. The popup texture's
	// buffer gets that size so the canvas matches, and the view is drawn into toastSurface in
	// software before native code shows it with timeout 7. It needs toastTexture and toastSurface,
	// which the String overload creates.
	public void createVrToast(View toast) {
		toast.measure (View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		toast.layout(0, 0, toast.getMeasuredWidth(), toast.getMeasuredHeight());
        Log.v(TAG, "toast size:" + toast.getWidth() + "x" + toast.getHeight());
        toastTexture.setDefaultBufferSize(toast.getWidth(), toast.getHeight());
        try {
            Canvas canvas = toastSurface.lockCanvas(null);
            toast.draw(canvas);
            toastSurface.unlockCanvasAndPost(canvas);
        } catch (Exception e) {
            Log.e(TAG, "lockCanvas threw exception");
        }
        nativePopup(toast.getWidth(), toast.getHeight(), 7.f);
	}
	
	// The popup texture and its Surface are fetched once and reused; if native code has none yet,
	// the toast is skipped. Null text is replaced with a fixed message.
	public void createVrToast(String toastText){
		if (toastText == null)
            toastText = "null toast text!";
        Log.v(TAG, "createVrToast " + toastText);
        if (toastTexture == null){
            toastTexture = LGVRPlayer.nativeGetPopupSurfaceTexture();
            if (toastTexture == null){
                Log.e(TAG,"nativePreparePopup returned NULL");
                return;
            }
            toastSurface = new Surface(toastTexture);
        }
        Toast toast = Toast.makeText(mContext.getApplicationContext(), toastText, Toast.LENGTH_SHORT);
        View toastView = toast.getView();
        // From Android 11 on a text toast has no view of its own, so the text gets one here.
        if (toastView == null) {
            TextView textView = new TextView(mContext);
            textView.setText(toastText);
            toastView = textView;
        }
        createVrToast(toastView);
	}
	
	/**
	 * 在事件Handler线程上创建Toast
	 */
	public void createVrToastOnUiThread(final String text){
		// Toast drawing runs on the event handler's looper; with no handler the request is
		// dropped.
		if(mEventHandler != null){
			mEventHandler.post(new Runnable() {
				@Override
				public void run() {
					createVrToast(text);
				}
			});
		}
	}
	
	@Override
	public synchronized Surface getSurface(){
		return mTargetSurface;
	}

	// Has effect only while the runner is idle, so a second start leaves the first VRArg in place;
	// a null arg becomes a default VRArg.
	@Override
	public void start(VRArg arg){
		if(mWakeLock != null){
    		mWakeLock.acquire();
        }
		// stop() cancels the progress timer, so a later start makes a new one.
		if(timer == null){
			timer = new Timer();
		}
		if(!mRunManager.isRunning()){
			mVrArg = arg != null ? arg:new VRArg();
			mRunManager.start();
		}
	}

	@Override
	public void stop(){
		if(mWakeLock != null){
    		mWakeLock.release();
        }
		stopPlay();
		mRunManager.stop();
		mSensor.stop();
		if(timer != null) timer.cancel();
		timer = null;
	}

	private Handler mEventHandler;
	// Expects the WeakReference passed to native setup. Messages are sent to the player's handler,
	// the string is copied into m.obj, and nothing is sent when the reference, the player or its
	// handler is missing.
	private static void postEvent(
			Object weakThiz,
	        int msg,
	        int arg1,
	        int arg2,
	        String result) {
		if (weakThiz == null)
            return;
		@SuppressWarnings("unchecked")
        LGVRPlayer player = ((WeakReference<LGVRPlayer>)weakThiz).get();
		if (player == null) {
            return;
        }
		
        if (player.mEventHandler != null) {
            Message m = player.mEventHandler.obtainMessage(msg, arg1, arg2);
            if (result != null) {
                m.obj = new String(result);
            }
            player.mEventHandler.sendMessage(m);
        }
	}
	// Native counterparts: setup stores the weak reference, init(mode, url, hot_url) is called
	// from VrRunner.run, prepare from the frame callback, and uninit from VrRunner.stop.
	private native void setup(Object weakThiz);
	private native void init(int mode, String url, String hot_url);
	private native void prepare();
	private native void uninit();
	
	
	// Sizes the view from the screen resolution and the aspect ratio; the sample aspect ratio is
	// applied only when both parts are positive. For a 1920x1080 screen and a 640x480 video,
	// ratios are 1.78 and 1.33: STRETCH gives 1920x1080, SCALE 1440x1080, ZOOM 1920x1440 and
	// ORIGIN 640x480. mSurfaceWidth and mSurfaceHeight get the video size, not lp. With no video
	// size only the layout mode is stored.
	protected void setVideoLayout(int layout) {
		ViewGroup.LayoutParams lp = getLayoutParams();
        Pair<Integer, Integer> res = LGVRUtil.getResolution(mContext);
        int windowWidth =  res.first;
        int windowHeight = res.second;
        float windowRatio = windowWidth / (float) windowHeight;
        int sarNum = mVideoSarNum;
        int sarDen = mVideoSarDen;
        if (mVideoHeight > 0 && mVideoWidth > 0) {
            float videoRatio  = mVideoWidth / (float) mVideoHeight;
            if (sarNum > 0 && sarDen > 0) {
                videoRatio = videoRatio * sarNum / sarDen;
            }
            int tempSurfaceHeight = mVideoHeight;
            int tempSurfaceWidth  = mVideoWidth;
            mSurfaceHeight = tempSurfaceHeight;
            mSurfaceWidth  = tempSurfaceWidth;
            if (layout == VIDEO_LAYOUT_ORIGIN && tempSurfaceWidth < windowWidth && tempSurfaceHeight < windowHeight) {
                lp.width  = (int)(videoRatio * tempSurfaceHeight);
                lp.height = tempSurfaceHeight;
            } else if (layout == VIDEO_LAYOUT_ZOOM) {
                lp.width  = windowRatio > videoRatio ? windowWidth  : (int)(videoRatio * windowHeight);
                lp.height = windowRatio < videoRatio ? windowHeight : (int)(windowWidth / videoRatio);
            } else {
                boolean full = layout == VIDEO_LAYOUT_STRETCH;
                lp.width  = (full || windowRatio < videoRatio) ? windowWidth  : (int)(videoRatio * windowHeight);
                lp.height = (full || windowRatio > videoRatio) ? windowHeight : (int)(windowWidth / videoRatio);
            }
            setLayoutParams(lp);
        }
        mVideoLayout = layout;
	}
}
