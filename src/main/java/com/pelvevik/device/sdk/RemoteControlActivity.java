/*
 * Base activity that plays a remote device's screen through an LGPlayer, overlays a ControlView
 * for touch input, and can open a camera and microphone uplink through RtcLib. onCreate reads the
 * intent extras, and a subclass then calls initVideoContainer, which builds the player, configures
 * it, starts it and arms an 8-second connect timeout. From then on the player's listener callbacks
 * drive the flow: they show or hide the loading UI, resize the video, reconnect at another quality
 * level, start RTC once the prepare state is 2, and post MSG_FINISH. finishPlayer, guarded by the
 * finishing flag, performs every shutdown. The RTC open callbacks poll waitingPermissionDialog
 * until selectOpenCameraOrAudio or selectDenyOpenCameraOrAudio clears it.
 */
package com.pelvevik.device.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import handler.ActivityHandler;
import handler.MessageListener;

import com.pelvevik.control.ControlView;
import com.pelvevik.device.sdk.tools.ActivityUtil;
import com.pelvevik.device.sdk.tools.FileLogger;
import com.pelvevik.lgplayer.ILGPlayer;
import com.pelvevik.lgplayer.LGPlayer;
import com.pelvevik.lgplayer.LGUtil;
import com.pelvevik.rtc.RtcLib;
import com.pelvevik.utils.ImageLoaderInit;

import java.util.HashMap;

/**
 * Subclasses must implement isTouchBlocked and onTouchBlocked, which the ControlView queries. They
 * may override goFinish, pageGoBehind, allowRemoteInput and getDefaultImageClarity to change
 * shutdown, input and quality behaviour.
 */
abstract class RemoteControlActivity extends Activity implements MessageListener, CustomFunctionListener {

	private final String logTag = "";

	/**
	 * Passed as the first argument of player.sendCmd for every command that sendCommand sends.
	 */
	private final int CMD_CONTROL_BASE = 257;

	private final int CMD_CONTROL_ALT = 256;

	/**
	 * Command codes 5 to 11 go as the second argument of player.sendCmd. A successful CMD_RESTART
	 * also closes this activity.
	 */
	private final int CMD_BACK = 0x5;

	public final int EVENT_HOME = 0x6;

	private final int CMD_TASK = 0x7;

	private final int CMD_VOLUME_UP = 0x8;

	private final int CMD_VOLUME_DOWN = 0x9;

	private final int CMD_RESTART = 0xa;

	private final int CMD_RESERVED = 0xb;

	/**
	 * Only CLARITY_HIGH is used here, through getDefaultImageClarity, which returns it plus one.
	 */
	private final int CLARITY_LOW = 1;

	private final int CLARITY_MEDIUM = 2;

	private final int CLARITY_HIGH = 3;

	/**
	 * Message codes queued on messageHandler and acted on in handleMessage.
	 */
	private final int MSG_CONNECT_TIMEOUT = 1;

	private final int MSG_FINISH = 2;

	/**
	 * Delay for MSG_CONNECT_TIMEOUT, armed right after player.start and removed in onPlayStart.
	 */
	private final int CONNECT_TIMEOUT_MS = 8000;

	private boolean hardDecode = false;

	private boolean softDecode = false;

	private PowerManager.WakeLock wakeLock = null;

	/**
	 * Nominal stream size in portrait. Landscape callers swap it to 1280x720 before calling
	 * adjustVideoSize.
	 */
	private final int PORTRAIT_WIDTH = 720;

	private final int PORTRAIT_HEIGHT = 1280;

	/**
	 * Refreshed by readIntentExtras, onConfigurationChanged and adjustVideoSize, and read when
	 * sizing the ControlView and the video.
	 */
	private int screenWidth;

	private int screenHeight;

	private String playUrl = null;

	/**
	 * From the intent. When true, the video is stretched to fill the view instead of being
	 * letterboxed, and ControlView input starts paused.
	 */
	private boolean fullscreen = false;

	private boolean keyboardVisible = false;

	private FrameLayout videoContainer;

	private FrameLayout playerContainer;

	private ILGPlayer player = null;

	private ControlView controlView = null;

	private int playErrorCount = 0;

	private String userName;
	private String password;
	private int udpPort;
	/**
	 * Quality level sent to the player. It starts at getDefaultImageClarity, rises by one on
	 * net-busy notices up to a cap of 4, and is overwritten by setReconnectCount and
	 * updateImageClarity.
	 */
	private int imageLevel;
	private String clarityLevel;
	private boolean playStarted;
	private boolean playFailed;
	/**
	 * Makes sure only one net-busy reconnect is in flight. It is cleared by play start, error or
	 * stop.
	 */
	private boolean netBusyReconnecting;
	/**
	 * Set by setReconnectCount so that onPlayPrepare does not show the loading UI during a quality
	 * reconnect.
	 */
	private boolean reconnecting;
	/**
	 * Volatile because the RTC open callbacks spin on this flag while the UI-side select methods
	 * and stopPlayer clear it.
	 */
	private volatile boolean waitingPermissionDialog;
	private boolean controlTimedOut;
	private String rtcIp;
	private int rtcTcpPort;
	private int rtcUdpPort;
	/**
	 * One-shot answer for a pending camera or audio request. Each open callback reads it, then
	 * resets it to false.
	 */
	private volatile boolean permissionGranted;
	private boolean cameraOpenedFlag ;
	private boolean audioOpenedFlag;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
	private Handler messageHandler = new ActivityHandler(this);

	/**
	 * Reads the secure DEFAULT_INPUT_METHOD setting. Returns null if the lookup throws.
	 */
	private String getCurrentInputMethod(Context context) {
		try {
			return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			// Messages that arrive after the activity has finished are dropped, so finishPlayer
			// never runs twice from the queue.
			if (ActivityUtil.isActivityFinished(this)) {
				FileLogger.logError(this.logTag, "Activity finished");
				return;
			}
			switch (msg.what) {
				default:
					break;

				// The connection did not reach onPlayStart within CONNECT_TIMEOUT_MS. The activity
				// finishes as abnormal, which skips pageGoBehind.
				case MSG_CONNECT_TIMEOUT:
					FileLogger.logError(logTag, "");
					if (isActivityVisible()) {
						Toast.makeText(getApplicationContext(), R.string.connect_timeout,
								Toast.LENGTH_SHORT).show();
						finishPlayer(false, true);
					} else {
						FileLogger.logError(logTag, "不做处理，optHelpView 正在显示");
					}
					// Clears any further queued timeout messages so that the toast and finish
					// happen only once.
					if(messageHandler != null){
						messageHandler.removeMessages(MSG_CONNECT_TIMEOUT);
					}
					break;

				// Posted 1 second after a play error or stop.
				case MSG_FINISH:
					finishPlayer(false, true);
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 计算播放器的显示范围：全屏模式下铺满，否则按视频比例缩放并居中
	 */
	private void adjustVideoSize(int viewWidth, int viewHeight, int width, int height) {
		// A zero or negative product, such as the 0,0 that onVideoSize passes, makes the method
		// fall back to the display metrics for the available area.
		int screenSize = viewWidth * viewHeight;
		try {
			if (screenSize > 0) {
				screenWidth = viewWidth;
				screenHeight = viewHeight;
			} else {
				DisplayMetrics dm = getResources().getDisplayMetrics();
				screenWidth = dm.widthPixels;
				screenHeight = dm.heightPixels;
			}
			FileLogger.logError(this.logTag,
					"screenSize:" + screenWidth + ";" + screenHeight);
			FileLogger.logError(this.logTag,
					"adjustVideoSize videoSize:" + width + ";" + height
							+ ", fullscreen=" + fullscreen);

			FrameLayout.LayoutParams sourceLp;
			// Fullscreen stretches the player to the whole view. The control panel is resized here
			// only when DeviceSdkInstance disallows zoom.
			if (fullscreen) {
				sourceLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP);
				sourceLp.setMargins(0, 0, 0, 0);
				if (null != player) {
					player.setLayoutParams(sourceLp);
				}
				if(!DeviceSdkInstance.allowZoom()){
					controlView.setPanelSize(screenWidth, screenHeight);
				}
			} else {
				// A missing video size defaults to the screen size, which gives a factor of 1.
				if (width <= 0) {
					width = screenWidth;
				}
				if (height <= 0) {
					height = screenHeight;
				}
				// The smaller factor keeps the aspect ratio. For a 2400x1080 area and 1280x720
				// video, the factors are 1.875 and 1.5, the factor is 1.5, and the play size is
				// 1920x1080.
				double factorWidth = 1.0 * screenWidth / width;
				double factorHeight = 1.0 * screenHeight / height;
				double factor = factorWidth > factorHeight ? factorHeight : factorWidth;
				int playWidth = (int) (width * factor);
				int playHeight = (int) (height * factor);
				FileLogger.logError(this.logTag, String.format("play size=%d*%d", playWidth, playHeight));

				sourceLp = new FrameLayout.LayoutParams(playWidth, playHeight,
						Gravity.TOP);
				// Centres the video. In the example above, the left margin is (2400-1920)/2 = 240
				// and the top margin is 0.
				int leftMargin = (screenWidth - playWidth) / 2;
				int topMargin = (screenHeight - playHeight) / 2;
				sourceLp.setMargins(leftMargin, topMargin, 0, 0);
				//控制面板
				controlView.setPanelSize(playWidth, playHeight);
				if (null != player) {
					player.setLayoutParams(sourceLp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Control-channel events only log. A control error also shows a toast with the error code.
	 */
	private ILGPlayer.OnControlListener controlListener =
			new ILGPlayer.OnControlListener() {

		@Override
		public void onControlError(final ILGPlayer player, final int error) {
			FileLogger.logError(logTag, "" + error);
			if (isActivityVisible()) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						String text = getString(R.string.connect_control_fail);
						Toast.makeText(getApplicationContext(), String.format(text, "" + error),
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}

		@Override
		public void onControlStart(final ILGPlayer player) {
			FileLogger.logError(logTag, "控制连接成功");
		}

		@Override
		public void onControlStop(final ILGPlayer player) {
			FileLogger.logError(logTag, "");
		}
	};

	private ILGPlayer.OnPlayListener playListener =
			new ILGPlayer.OnPlayListener() {

		// Steps quality up one level and reconnects, unless a net-busy reconnect is already
		// pending.
		@Override
		public void onNotifyNetBusy() {
			if(!netBusyReconnecting) {
				if (null != player) {
					// Nothing happens at the cap of 4, which is also the default start level. For
					// example, after setReconnectCount(2) a busy notice moves the level to 3 and
					// reconnects.
					if (imageLevel < 4) {
						netBusyReconnecting = true;
						imageLevel++;
						imageLevel = imageLevel <= 4 ? imageLevel : 4;
						player.setReconnect(imageLevel);
						if (isActivityVisible()) {
							messageHandler.post(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(getApplicationContext(),
											R.string.play_reconnect, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}
			}

		}

		@Override
		public void onPlayError(final ILGPlayer player, final int error) {
			// Counts the error and clears the in-progress flags so that a later busy notice can
			// reconnect again.
			try {
				playErrorCount++;
				netBusyReconnecting = false;
				connecting = false;
				FileLogger.logError(logTag, "" + error);
				// A visible activity reports the error, marks the play as failed and finishes
				// after 1 second. Otherwise it retries with setReconnect at the current level.
				if (isActivityVisible()) {
					String text = getString(R.string.play_fail);
					Toast.makeText(getApplicationContext(), String.format(text, "" + error),
							Toast.LENGTH_SHORT).show();
					playFailed = true;
					if (null != messageHandler) {
						messageHandler.sendEmptyMessageDelayed(MSG_FINISH, 1000);
					}
				} else {
					if (null != RemoteControlActivity.this.player) {
						RemoteControlActivity.this.player.setReconnect(imageLevel);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPlayPrepare(final ILGPlayer player,
								  final int state,
								  final int subState) {
			// A prepare callback means the link is alive again, so the error count restarts at 0.
			playErrorCount = 0;
			FileLogger.logError(logTag, "" + state);

			// State 2 starts the camera and audio uplink. Any other state shows the loading UI,
			// except during a quality reconnect.
			if (2 != state) {
				if(!reconnecting) {
					showConnectLoading();
				}
			} else {
				//打开摄像头
				initCameraRtc();
			}
		}

		// First frame playing: hides loading, cancels the connect timeout, clears every retry
		// flag, then reapplies the default clarity.
		@Override
		public void onPlayStart(ILGPlayer player) {
			try {
				FileLogger.logError(logTag, "");
				hideConnectLoading();
				if (null != messageHandler) {
					messageHandler.removeMessages(MSG_CONNECT_TIMEOUT);
				}
				playStarted = true;
				controlTimedOut = false;
				connecting = false;
				reconnecting = false;
				// The flag is read before it is cleared so that the success toast appears only
				// after a net-busy reconnect.
				boolean isNetBusy = netBusyReconnecting;
				netBusyReconnecting = false;
				if (isNetBusy && isActivityVisible()) {
					messageHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), R.string.set_play_quality_succ,
									Toast.LENGTH_SHORT).show();
						}
					});
				}
				updateImageClarity(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Unless the stop came from control inactivity, it is treated as a failure and the
		// activity finishes 1 second later.
		@Override
		public void onPlayStop(ILGPlayer player) {
			FileLogger.logError(logTag, "onPlayStop");
			if (controlTimedOut) {
				FileLogger.logError(logTag, "由于长时间未控制，断开连接");
				return;
			}
			playFailed = true;
			netBusyReconnecting = false;
			connecting = false;
			if(null != messageHandler){
				messageHandler.sendEmptyMessageDelayed(MSG_FINISH, 1000);
			}
		}

		@Override
		public void onSetImageClarityRet(boolean isAdjust) {
			// A rejected clarity change falls back to the default level.
			if (!isAdjust) {
				FileLogger.logError(logTag, "");
				updateImageClarity(false);
			} else {
				FileLogger.logError(logTag, "设置画质成功");
			}
		}
	};

	/**
	 * Resets imageLevel to getDefaultImageClarity and sends it to the player. It does nothing
	 * while no player exists.
	 */
	private void updateImageClarity(boolean isHD) {
		if (null != player) {
			imageLevel = getDefaultImageClarity();
			FileLogger.logError(logTag, "" + imageLevel);
			player.setImageClarity(imageLevel);
		}
	}

	/**
	 * The single shutdown path. The finishing flag stops repeat runs. The order is: optional
	 * pageGoBehind, the goFinish hook, the result code, release of the player, then finish.
	 */
	private void finishPlayer(boolean isGoBack, boolean isAbnormal) {
		try {
			if (!finishing && !ActivityUtil.isActivityFinished(this)) {
				finishing = true;
				// pageGoBehind runs only for a normal exit that is not a back action after
				// playback started, which is the onPause case.
				if (playStarted && !isGoBack && !isAbnormal) {
					pageGoBehind();
				}
				goFinish();
				FileLogger.logError(logTag, "gofinish");
				// Result 2 means playback started and later failed. Result 3 means playback
				// started and ended normally. No result is set if playback never started.
				if (playStarted) {
					if (playFailed) {
						this.setResult(2, new Intent());
					} else {
						this.setResult(3, new Intent());
					}
				}
				stopPlayer(true);
				this.finish();
			} else {
				FileLogger.logError(logTag, "gofinish return ,避免多次finish");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hook run during finishPlayer before the player is released. It does nothing by default.
	 */
	public void goFinish() {
	}

	/**
	 * finishing is set once by finishPlayer and never cleared, so the activity can shut down only
	 * once.
	 */
	private boolean connecting = false;
	private boolean finishing = false;

	/**
	 * Hook for a normal exit after playback started. It does nothing by default.
	 */
	public void pageGoBehind() {
	}

	/**
	 * Rereads the display size after rotation and tells the ControlView the new orientation and
	 * dimensions.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		try {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			FileLogger.logError(this.logTag, "onConfigurationChanged screenWidth="+ screenWidth +",screenHeight="+screenHeight );
			if (null != controlView) {
				if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
					FileLogger.logError(logTag, "");
					controlView.setLandscape(false);
				} else {
					FileLogger.logError(logTag, "");
					controlView.setLandscape(true);
				}
				controlView.setViewDimension(screenWidth, screenHeight);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme and requested orientation are set before super.onCreate so that the window is
		// created with them.
		setTheme(R.style.FullScreenStyle);
		setScreenOrientation(SdkSettings.landscape);
		super.onCreate(savedInstanceState);
		// Only the extras are read here. The player is built later, when the subclass calls
		// initVideoContainer.
		readIntentExtras();
	}

	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
		// Drops any pending timeout or finish messages so they cannot run against a destroyed
		// activity.
		if(null != messageHandler){
			messageHandler.removeCallbacksAndMessages(null);
		}
		removeLayoutListener();
	}

	/**
	 * Detaches the soft-keyboard watcher from the content view, if one is attached, and forgets
	 * it.
	 */
	protected final void removeLayoutListener() {
		try {
			if (null != layoutListener) {
				getWindow().getDecorView().findViewById(android.R.id.content).getViewTreeObserver()
						.removeOnGlobalLayoutListener(layoutListener);
			}
			layoutListener = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers at most one global-layout listener. Each layout pass that finds the local soft
	 * keyboard hidden sends CMD_BACK, which closes the remote input method too.
	 */
	private void addLayoutListener() {
		try {
			final View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
			if(null == layoutListener){
				layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						boolean isShown = isSoftInputShown(contentView,
								getApplicationContext());
						FileLogger.logError(logTag, "softInput show=" + isShown);
						if (!isShown) {
							FileLogger.logError(logTag, "");
							sendCommand(CMD_BACK);
						} else {
							FileLogger.logError(logTag, "软键盘显示中");
						}
					}
				};
				contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Treats the keyboard as shown when the visible frame's bottom sits above the view's bottom by
	 * more than 100 dp. For example, at density 2.75 the threshold is 275 px.
	 */
	private boolean isSoftInputShown(View view, Context context) {
		String curInputMethod = this.getCurrentInputMethod(context);
		FileLogger.logError(this.logTag, "getCurInputMethodClassName=" + curInputMethod);
		Rect visibleFrame = new Rect();
		view.getWindowVisibleDisplayFrame(visibleFrame);
		DisplayMetrics metrics = view.getResources().getDisplayMetrics();
		int heightDiff = view.getBottom() - visibleFrame.bottom;
		FileLogger.logError(this.logTag, "left=" + visibleFrame.left + ",right=" + visibleFrame.right + ",top=" + visibleFrame.top + ",bottom=" + visibleFrame.bottom);
		FileLogger.logError(this.logTag, "softInput heightDiff=" + heightDiff);
		// For this one input method id, any positive height gap counts as shown.
		if ("com.tencent.qqpinyin/.QQPYInputMethodService".equals(curInputMethod)) {
			return heightDiff > 0;
		} else {
			return heightDiff > metrics.density * 100.0F;
		}
	}

	/**
	 * Returns 0 when no ControlView exists yet.
	 */
	protected final long getLastTouchTime() {
		if (null != controlView) {
			return controlView.getLastTouchTime();
		} else {
			return 0L;
		}
	}

	protected final void refreshControlTime() {
		if (null != controlView) {
			controlView.setLastTouchTime(System.currentTimeMillis());
		}
	}

	/**
	 * The volume keys are consumed and sent to the remote device instead of changing local volume.
	 * Other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int cmd;
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				FileLogger.logError(logTag, "volume up key down");
				cmd = CMD_VOLUME_UP;
				break;

			case KeyEvent.KEYCODE_VOLUME_DOWN:
				FileLogger.logError(logTag, "volume dwon key down");
				cmd = CMD_VOLUME_DOWN;
				break;

			default:
				return super.onKeyDown(keyCode, event);
		}
		sendCommand(cmd);
		return true;
	}

	/**
	 * 发送指令
	 */
	private void sendCommand(int cmd) {
		FileLogger.logError(logTag, "sendCommandToServer cmd=" + cmd);
		try {
			if (null != player) {
				FileLogger.logError(logTag, "sendCommandToServer cmd="
						+ cmd);
				int sendResult = player.sendCmd(CMD_CONTROL_BASE, cmd);
				FileLogger.logError(logTag, "command send result="
						+ sendResult);
				if (-1 != sendResult) {
					if (CMD_RESTART == cmd) {
						finishPlayer(true, false);
					}
					return;
				} else {
					Toast.makeText(getApplicationContext(),
							CMD_RESTART == cmd ? R.string.device_restart_fail
									: R.string.send_fail, Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				// Commands sent before initPlayer, or after stopPlayer has released the player,
				// only show the failure toast.
				FileLogger.logError(logTag, "sendCommandToServer mPlayer = null");
				Toast.makeText(
						getApplicationContext(),
						CMD_RESTART == cmd ? R.string.device_restart_fail
								: R.string.send_fail, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			FileLogger.logException(logTag, e);
		}
	}

	/**
	 * Button events from CustomFunctionListener map one-to-one onto command codes.
	 */
	@Override
	public final void sendBackEvent() {
		sendCommand(CMD_BACK);
	}

	@Override
	public final void sendHomeEvent() {
		sendCommand(EVENT_HOME);
	}

	@Override
	public final void sendTaskEvent() {
		sendCommand(CMD_TASK);
	}

	@Override
	public final void sendVoiceUpEvent() {
		sendCommand(CMD_VOLUME_UP);
	}

	@Override
	public final void sendVoiceDownEvent() {
		sendCommand(CMD_VOLUME_DOWN);
	}

	/**
	 * Default of false sends platform "0" in the start parameters.
	 */
	protected boolean allowRemoteInput() {
		return false;
	}

	/**
	 * Returns 4, the same value as the net-busy cap, so busy notices do not raise the quality
	 * unless it was lowered first.
	 */
	protected int getDefaultImageClarity() {
		return CLARITY_HIGH + 1;
	}

	/**
	 * 初始化播放
	 */
	private void initPlayer() {
		try {
			playerContainer = new FrameLayout(this);
			playerContainer.setBackgroundColor(Color.BLACK);

			// The library-load flag is set before the LGPlayer is constructed.
			LGUtil.setIsLoadLibrary(true);
			player = new LGPlayer(this);
			playerContainer.addView((View) player);
			controlView = new ControlView(this,
					player);

			setScreenOrientation(SdkSettings.landscape);
			controlView.setLandscape(SdkSettings.landscape);
			controlView.setInputPaused(fullscreen);
			controlView.setInputMode(ControlView.InputMode.MouseMode);
			controlView.setViewDimension(screenWidth, screenHeight);
			controlView.setKeyboardVisible(keyboardVisible);
			// clarityLevel is always "1" from readIntentExtras.
			controlView.setMultiTouchEnabled(Device.isTrueValue(clarityLevel));
			controlView.setViewListener(new ControlView.ViewEventListener() {
				@Override
				public void onTouchBlocked() {
					RemoteControlActivity.this.onTouchBlocked();
				}

				@Override
				public boolean isTouchBlocked() {
					return RemoteControlActivity.this.isTouchBlocked();
				}

				// When the control view is measured, the video is fitted into it using the nominal
				// size for the current orientation.
				@Override
				public void onViewSized(int w, int h) {
					try {
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							adjustVideoSize(w, h, PORTRAIT_WIDTH, PORTRAIT_HEIGHT);
						} else {
							adjustVideoSize(w, h, PORTRAIT_HEIGHT, PORTRAIT_WIDTH);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			player.setKeepScreenOn(true);
			playerContainer.addView(controlView);

			int ret = player.prepare();
			// A failed prepare is only logged, and configuration and start still go ahead.
			if (0 != ret) {
				FileLogger.logError(logTag + "", "init failed");
			}
			hardDecode = ImageLoaderInit.isVideoDecoderSupported();
			softDecode = false;
			player.setOnPlayListener(playListener);
			player.setOnControlListener(controlListener);
			player.setOnNotifyVideoSizeListener(videoSizeListener);
			player.setOnNotifyVideoRotate(remoteListener);
			// The options give token authentication with the intent credentials, a live check set
			// to 3, play over TCP and control not over TCP. The MediaCodec option is set to 1
			// whatever hardDecode holds.
			player.setoptInt("", udpPort);
			player.setoptInt(LGPlayer.OPT_TOKEN_CHECK, 1);
			player.setopt(LGPlayer.OPT_TOKEN_USER, userName);
			player.setopt(LGPlayer.OPT_TOKEN_PASS, password);
			player.setoptInt(LGPlayer.OPT_LIVECHECK_TIMER, 3);
			player.setoptInt(LGPlayer.OPT_PLAY_OVER_TCP, 1);
			player.setoptInt(LGPlayer.OPT_CONTROL_OVER_TCP, 0);

			FileLogger.logError(logTag, "isHardDecode=true");
			player.setoptInt(LGPlayer.OPT_MEDIACODEC, 1);
			imageLevel = getDefaultImageClarity();
			connecting = true;
			boolean enableInput = allowRemoteInput();
			FileLogger.logError(logTag, "allowRemoteInput=" + enableInput);
			// The start parameters carry the initial quality level and whether remote input is
			// allowed.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("imagelevel", String.valueOf(imageLevel));
			params.put("platform", enableInput ? "1" : "0");
			player.start(playUrl, params);

			// If onPlayStart does not arrive within 8000 ms, handleMessage ends the session.
			messageHandler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, CONNECT_TIMEOUT_MS);

			FrameLayout.LayoutParams layoutParams =
					new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT);
			videoContainer.addView(playerContainer, layoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the new orientation only when it differs from the current request, which avoids an
	 * unneeded reconfiguration.
	 */
	private void setScreenOrientation(boolean landscape) {
		FileLogger.logError(logTag, "setScreenOrientation");
		if (!landscape) {
			if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	protected final boolean isActivityVisible() {
		return true;
	}

	private Intent getActivityIntent(){
		return super.getIntent();
	}

	/**
	 * Missing extras leave the URL and credentials null, the UDP port 0 and the keyboard visible.
	 * The RTC address is filled only when the camera IP extra exists, and initCameraRtc checks it.
	 */
	private void readIntentExtras() {
		try {
			Intent intent = getActivityIntent();
			playUrl = intent.getStringExtra(IntentExtras.EXTRA_ADDRESS);
			fullscreen = intent.getBooleanExtra(IntentExtras.EXTRA_FULLSCREEN, false);
			keyboardVisible = intent.getBooleanExtra(IntentExtras.EXTRA_KEYBOARD_VISIBLE, true);
			FileLogger.logError(logTag, "decodec:" + hardDecode + ";" + softDecode);

			userName = intent.getStringExtra(IntentExtras.EXTRA_USER);
			password = intent.getStringExtra(IntentExtras.EXTRA_PASSWORD_KEY);
			udpPort = intent.getIntExtra(IntentExtras.EXTRA_UDP_PORT, 0);
			clarityLevel = "1";
			if(intent.hasExtra(IntentExtras.EXTRA_CAMERA_IP)) {
				rtcIp = intent.getStringExtra(IntentExtras.EXTRA_CAMERA_IP);
				rtcTcpPort = intent.getIntExtra(IntentExtras.EXTRA_CAMERA_TCP_PORT, 0);
				rtcUdpPort = intent.getIntExtra(IntentExtras.EXTRA_CAMERA_UDP_PORT, 0);
			}

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			FileLogger.logError(logTag, String.format("screen dimension = %dx%d", screenWidth, screenHeight));
			wakeLock = ((PowerManager) this.getSystemService(Context.POWER_SERVICE)).newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK, "LGPlayer");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Entry point from the subclass once its layout exists. It must follow onCreate because
	 * initPlayer uses the extras.
	 */
	@Override
	public final void initVideoContainer(FrameLayout layout) {
		videoContainer = layout;
		initPlayer();
	}

	/**
	 * 退出控制
	 */
	@Override
	public final void quitControl() {
		finishPlayer(true, false);
	}

	protected final boolean isPlayStarted() {
		return playStarted;
	}

	private ILGPlayer.OnNotifyRemoteListener remoteListener = new ILGPlayer.OnNotifyRemoteListener() {

		@Override
		public void onImePopup(ILGPlayer source, final boolean show) {
			FileLogger.logError(logTag, "onImePopup show=" + show);
			messageHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(controlView != null){
						if(show){
							addLayoutListener();
						} else {
							removeLayoutListener();
						}
						controlView.showKeyboard(show);
					}
				}
			}, 100);
		}

		@Override
		public void onVideoRotate(ILGPlayer source, int rotation) {
			FileLogger.logError(logTag, "" + rotation);
			boolean isVertical = rotation == 0;
			setScreenOrientation(!isVertical);
		}
	};

	private ILGPlayer.OnNotifyVideoSizeListener videoSizeListener =
			new ILGPlayer.OnNotifyVideoSizeListener() {
				@Override
				public void onVideoSize(ILGPlayer source, int width, int height) {
					FileLogger.logError(logTag, String.format("onVideoSize w*h=%d*%d", height, width));
					if(DeviceSdkInstance.allowZoom()) {
						adjustVideoSize(0, 0, width, height);
						return;
					}
					try {
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							FileLogger.logError(logTag, "");
							adjustVideoSize(0, 0, PORTRAIT_WIDTH, PORTRAIT_HEIGHT);
						} else {
							FileLogger.logError(logTag, "");
							adjustVideoSize(0, 0, PORTRAIT_HEIGHT, PORTRAIT_WIDTH);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

	protected abstract boolean isTouchBlocked();

	protected abstract void onTouchBlocked();

	/**
	 * Sets the quality level and marks a reconnect so that onPlayPrepare keeps the loading UI
	 * hidden. The flag stays false when no player exists.
	 */
	protected final void setReconnectCount(int reconnect) {
		reconnecting = false;
		if(null != player) {
			imageLevel = reconnect;
			FileLogger.logError(logTag, "" + imageLevel);
			reconnecting = true;
			int reconnectResult = player.setReconnect(imageLevel);
			FileLogger.logError(logTag, "reconnectResult reconnectResult=" + reconnectResult);
		} else{
			Toast.makeText(getApplicationContext(), R.string.set_play_quality_fail,Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Leaving the foreground always ends the session. A finishing activity then restores the
		// portrait request.
		super.onPause();
		FileLogger.logError(logTag, "onPause");
		finishPlayer(false, false);
		if (isFinishing() && this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Clearing both permission flags ends any open callback that is still waiting. Stopping the
	 * camera comes before the player stops, and destroy also releases the player and drops the
	 * reference.
	 */
	protected final void stopPlayer(boolean destroy) {
		try {
			permissionGranted = false;
			waitingPermissionDialog = false;
			RtcLib.stopCam();
			if (player != null) {
				player.stop();
				if (destroy) {
					player.release();
					player = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 初始化RTC
	 */
	private void initCameraRtc() {
		try {
			if(!SdkSettings.cameraAllowed){
				FileLogger.logError(this.logTag, "设置中禁止使用摄像头");
				return;
			}
			if (TextUtils.isEmpty(rtcIp) || rtcTcpPort <= 0 || rtcUdpPort <= 0) {
				FileLogger.logError(this.logTag, "");
				return;
			}
			if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
					&& PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)) {
				FileLogger.logError(this.logTag, "无相机录音权限，故而不初始化");
				return;
			}
			FileLogger.logError(this.logTag, "init camera rtc");
			boolean inited = RtcLib.init();
			FileLogger.logError(this.logTag, "init camera rtc result=" + inited);
			permissionGranted = false;
			RtcLib.setRtcListener(new RtcLib.RtcListener() {
				@Override
				public boolean onOpenCam() {
					// Asks for camera use. It either shows the confirm dialog or grants
					// immediately, then waits for the answer and opens the device only if granted.
					FileLogger.logError(logTag, "");
					if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(RemoteControlActivity.this, Manifest.permission.CAMERA)) {
						FileLogger.logError(logTag, "");
						permissionGranted = false;
						cameraOpenedFlag = false;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),
										R.string.camera_permission_deny,
										Toast.LENGTH_SHORT).show();
							}});
						return false;
					}
					if (needShowAskOpenCameraOrAudioDialog(true, false)) {
						waitingPermissionDialog = true;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showAskOpenCameraOrAudioDialog(true, false);
							}});
					} else {
						waitingPermissionDialog = false;
						permissionGranted = true;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								cameraOpened();
							}
						});
					}

					// Polls every 100 ms until a select method or stopPlayer clears the flag.
					while (waitingPermissionDialog) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// The answer is consumed so that the next request starts from false.
					boolean allowOpen = permissionGranted ;
					permissionGranted = false;
					cameraOpenedFlag = allowOpen;
					FileLogger.logError(logTag, "camera canOpen:" + allowOpen);
					if (allowOpen) {
						RtcLib.openCameraDevice();
					}
					return allowOpen;
				}

				@Override
				public boolean onOpenAudio() {
					// Same flow as the camera request, except that audio is granted without a
					// dialog when the camera is already open.
					FileLogger.logError(logTag, "onOpenAudio");
					if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(RemoteControlActivity.this, Manifest.permission.RECORD_AUDIO)) {
						FileLogger.logError(logTag, "");
						permissionGranted = false;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),
										R.string.audio_permission_deny,
										Toast.LENGTH_SHORT).show();
							}});
						return false;
					}
					if (cameraOpenedFlag) {
						FileLogger.logError(logTag, "摄像头已开启，默认开启语音");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								audioOpened();
							}});
						audioOpenedFlag = true;
						RtcLib.openAudioDevice();
						return true;
					}

					if (needShowAskOpenCameraOrAudioDialog(false, true)) {
						waitingPermissionDialog = true;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showAskOpenCameraOrAudioDialog(false, true);
							}});
					} else {
						waitingPermissionDialog = false;
						permissionGranted = true;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								audioOpened();
							}});
					}

					while (waitingPermissionDialog) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					boolean allowOpen =  permissionGranted ;
					permissionGranted = false;
					audioOpenedFlag = allowOpen;
					FileLogger.logError(logTag, "audio canOpen:" + allowOpen);
					if (allowOpen) {
						RtcLib.openAudioDevice();
					}
					return allowOpen;
				}

				@Override
				public void onStopCam() {
					FileLogger.logError(logTag, "");
					cameraOpenedFlag = false;
					RtcLib.closeCameraDevice();
					if(messageHandler != null) {
						messageHandler.post(new Runnable() {

							@Override
							public void run() {
								cameraClosed();
							}

						});
					}
				}

				@Override
				public void onStopAudio() {
					FileLogger.logError(logTag, "onStopAudio");
					audioOpenedFlag = false;
					RtcLib.closeAudioDevice();
					if(messageHandler != null) {
						messageHandler.post(new Runnable() {

							@Override
							public void run() {
								audioClosed();
							}

						});
					}
				}

			});
			// The result is only logged. The open callbacks above then drive the device use.
			boolean result = RtcLib.startCam(this, rtcIp, rtcTcpPort, rtcUdpPort);
			FileLogger.logError(logTag, "rtc startResult=" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void selectOpenCameraOrAudio(boolean isOpenCamera, boolean isReqAudio) {
		permissionGranted = true;
		waitingPermissionDialog = false;
		if (isOpenCamera) {
			cameraOpened();
		}
		if (isReqAudio) {
			audioOpened();
		}
	}

	@Override
	public final void selectDenyOpenCameraOrAudio(boolean isOpenCamera, boolean isReqAudio) {
		permissionGranted = false;
		waitingPermissionDialog = false;
	}

	@Override
	public final void switchCamera() {
		if(cameraOpenedFlag) {
			RtcLib.switchCam();
		}
	}

	@Override
	public final boolean audioIsOpened() {
		return audioOpenedFlag;
	}

	@Override
	public final boolean cameraIsOpened() {
		return cameraOpenedFlag;
	}

}
