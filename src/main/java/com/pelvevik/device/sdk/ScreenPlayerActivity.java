/*
 * Runs the screen-player activity that shows a remote device's video and gives it one of two
 * control surfaces: a docked function panel, built only when DeviceSdkInstance.allowZoom() is
 * true, or a floating FloatWindow controller. Panel buttons go through one shared click listener,
 * and float-window buttons go through floatControlListener; both end up in the send and quit
 * methods of RemoteControlActivity. That base class drives the overridden hooks (connect loading,
 * camera/audio opened or closed, the ask dialog), which update the controller, the panel buttons
 * and a 500 ms self-reposting handler message that flips the selected state of the camera and
 * audio buttons. The controller, both listeners and the bound panel views are fields shared by all
 * of these paths. initViews must build functionClickListener before resetFunctionLayout attaches
 * it.
 */
package com.pelvevik.device.sdk;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import app.settings.AppSettings;
import handler.ActivityHandler;
import handler.MessageListener;
import com.pelvevik.device.sdk.tools.ActivityUtil;
import com.pelvevik.device.sdk.tools.FileLogger;
import com.pelvevik.device.sdk.tools.PreferenceUtils;

/**
 * handleMessage is the MessageListener callback. The handler field is built with this activity as
 * its listener and is the queue the refresh message is posted to.
 */
class ScreenPlayerActivity extends RemoteControlActivity implements MessageListener {

    private final String logTag = "l";
    /**
     * Read with a default of true in onBackPressed. showExitDialog stores false here when its "no
     * remind again" box is ticked, and from then on back quits without asking.
     */
    private final String exitDialogPrefKey = "need_show_exit_dialog";
    /**
     * Read with a default of true by needShowAskOpenCameraOrAudioDialog. The confirm button of the
     * ask dialog writes it only when the box is ticked, and then writes false.
     */
    private final String askCameraDialogPrefKey = "need_show_ask_camera_dialog";
    private final int idleTimeoutMs = 1000 * 8;
    /**
     * The what value of the self-reposting refresh message that handleMessage handles and that
     * cameraOpened, audioOpened, cameraClosed and audioClosed start or remove.
     */
    private final int refreshMessageWhat = 0x00000011;
    /**
     * The delay between refresh messages. Each one flips the buttons' selected state, so a button
     * changes state twice per second while camera or audio is open.
     */
    private final int refreshDelayMs = 500;

    /**
     * Created once by initControllerListener. It serves both the float window and the panel
     * buttons (exit, phone keys, camera switch, quality popup), so it can exist while controller
     * is null.
     */
    private FloatWindow.ControlListener floatControlListener;
    /**
     * Null until ensureController runs. onDestroy and goFinish release it and set it back to null,
     * so every use checks for null first.
     */
    private FloatWindow controller;
    private FrameLayout videoContainer;
    private FrameLayout functionContainer;
    private RelativeLayout connectLayout;
    private FrameLayout openPlatLayout;
    private TextView deviceNameView;
    private AlertDialog exitDialog = null;
    private AlertDialog askOpenDialog;

    private View qualityLayout;
    private ImageView qualityArrow;
    private TextView qualityText;

    private View simpleModeButton;
    private View professionalModeButton;
    private View voiceAddButton;
    private View voiceMinusButton;
    private View switchCameraButton;
    private View audioButton;
    private FrameLayout downloadLayout;
    private View moreButton;
    private View exitButton;

    private View phoneBackButton;
    private View phoneHomeButton;
    private View phoneMenuButton;

    private View landscapeFunctionLayout;
    private View portraitFunctionLayout;
    /**
     * The panel variant now attached to functionContainer. resetFunctionLayout compares it by
     * identity to skip rebinding when the orientation variant has not changed.
     */
    private View currentFunctionLayout;

    private View rootLayout;

    private Handler handler = new ActivityHandler(this);

    /**
     * The Timer started by startIdleTimer. cameraOpened and audioOpened cancel it.
     */
    private Timer touchTimer = null;

    /**
     * 取消计时器
     */
    private void cancelTouchTimer() {
        // cancel() drops the scheduled task and ends the timer thread. Nulling the field lets the
        // next startIdleTimer create a fresh Timer, because a cancelled Timer cannot schedule
        // again.
        if (touchTimer != null) {
            touchTimer.cancel();
            touchTimer = null;
        }
    }

    /**
     * 更新视频质量文字
     */
    private void updateQualityText() {
        try {
            // qualityText stays null until resetFunctionLayout binds a panel, which never happens
            // when allowZoom is false.
            if (qualityText == null) return;

            int pos = AppSettings.getVideoQuality(getApplicationContext());

            // Stored indexes map to labels in reverse order. Index 0 shows video_quality4 and
            // index 3 shows video_quality1; any other value shows the set_video_quality prompt.
            // For example, index 2 shows video_quality2, while getDefaultImageClarity turns the
            // same index into clarity 3.
            switch (pos) {
                case 0:
                    qualityText.setText(R.string.video_quality4);
                    break;
                case 1:
                    qualityText.setText(R.string.video_quality3);
                    break;
                case 2:
                    qualityText.setText(R.string.video_quality2);
                    break;
                case 3:
                    qualityText.setText(R.string.video_quality1);
                    break;
                default:
                    qualityText.setText(R.string.set_video_quality);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the idle check. Any earlier timer is cancelled first, so only one check runs at a
     * time. The task runs once after idleTimeoutMs and then every 5 seconds on the timer's
     * background thread.
     */
    private void startIdleTimer(final int idleTimeoutMs) {
        try {
            cancelTouchTimer();
            removeLayoutListener();

            touchTimer = new Timer();
            touchTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    try {
                        long lastTouchTime = getLastTouchTime();
                        long currentTime = System.currentTimeMillis();
                        long delay = currentTime - lastTouchTime;
                        FileLogger.logError(logTag, "no touch time=" + delay + " ," + SessionConfig.getTimeoutMillis());
                        // A gap counts only when a touch has been recorded (lastTouchTime > 0) and
                        // the gap is at least the session timeout but below 6,000,000 ms. For
                        // example, with a 60,000 ms timeout, a last touch 70 s ago gives a delay
                        // of 70,000 and passes. A lastTouchTime of 0 never passes.
                        if (lastTouchTime > 0 && delay >= SessionConfig.getTimeoutMillis() && delay < 6000000L) {
                            FileLogger.logError(logTag, "需要提示长时间不操作");
                            // The timer thread cannot touch views, so any UI reaction has to be
                            // posted to the main thread.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                }
                            });

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, idleTimeoutMs, 5 * 1000L);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Intent getActivityIntent() {
        return getIntent();
    }

    /**
     * 点击屏幕
     */
    private void handleScreenTouch() {
        try {
            if (exitDialog != null && exitDialog.isShowing()) return;
            FloatWindow controller = this.controller;
            if (controller != null) {
                if (controller.isControlShowing()) {
                    controller.hideControlView(true);
                } else {
                    controller.toggleBall();
                }
            }
            removeLayoutListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        try {
            super.handleMessage(msg);
            if (ActivityUtil.isActivityFinished(this)) {
                FileLogger.logError(logTag, "Activity finished");
                return;
            }

            switch (msg.what) {
                // Each refresh inverts both buttons' selected state and reposts itself only while
                // camera or audio is open. The chain therefore stops on its own once both are
                // closed, even without removeMessages.
                case refreshMessageWhat:
                    if (switchCameraButton != null) switchCameraButton.setSelected(!switchCameraButton.isSelected());
                    if (audioButton != null) audioButton.setSelected(!audioButton.isSelected());
                    if (cameraIsOpened() || audioIsOpened()) {
                        handler.sendEmptyMessageDelayed(refreshMessageWhat, refreshDelayMs);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there depends on it.
        super.setContentView(R.layout.activity_screen_player);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FileLogger.logError(logTag, "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The controller is released before the base teardown. Pending handler messages are
        // dropped afterwards, so no refresh runs on the destroyed views.
        if (controller != null) controller.release();
        controller = null;
        System.gc();
        super.onDestroy();

        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected final boolean isTouchBlocked() {
        // While the floating control panel shows, a touch on the video only hides it.
        return controller != null && controller.isControlShowing();
    }

    @Override
    protected final int getDefaultImageClarity() {
        int realQuality = 4;
        try {
            int pos = AppSettings.getVideoQuality(getApplicationContext());
            FileLogger.logError(logTag, "设置画质:qualityIndex=" + pos);
            realQuality = pos >= 0 && pos <= 3 ? (pos + 1) : realQuality;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return realQuality;
    }

    @Override
    protected final void onTouchBlocked() {
        if (controller != null) {
            controller.hideControlView(true);
        }
    }

    /**
     * Setting the field to null means later calls from cameraClosed, audioClosed or the dialog
     * buttons do not dismiss a dialog that is already gone.
     */
    private void dismissAskDialog() {
        if (askOpenDialog != null) {
            askOpenDialog.dismiss();
            askOpenDialog = null;
        }
    }

    private void initClickListener() {
        // One listener serves every panel button and dispatches on the clicked view's id.
        // resetFunctionLayout attaches this field, so it must be assigned before that method runs.
        functionClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    // Several branches forward to floatControlListener even when no float window
                    // was ever created, so the listener is built on first use.
                    if (floatControlListener == null) initControllerListener();

                    removeLayoutListener();

                    if (view.getId() == R.id.qualityLay) {
                        // The arrow switches to its opened image while the popup shows. The
                        // popup's dismiss listener puts back the closed image.
                        qualityArrow.setImageResource(R.drawable.player_professionally_mode_quality_arrow_opened);
                        showQualityPopup();
                    } else if (view.getId() == R.id.controlModeView1) {

                        if (isTrialMode()) {
                            Toast.makeText(getApplicationContext(), R.string.tryplay_no_open, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else if (view.getId() == R.id.controlModeView2) {
                        if (isTrialMode()) {
                            Toast.makeText(getApplicationContext(), R.string.tryplay_no_open, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Switching to the float mode hides the panel, marks
                        // professionalModeButton as selected (so isNormalMode becomes false), and
                        // gives the video the whole screen with no margins.
                        functionContainer.setVisibility(View.GONE);
                        simpleModeButton.setSelected(false);
                        professionalModeButton.setSelected(true);

                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        videoContainer.setLayoutParams(params);

                        // An existing controller only toggles its ball. A new one is told the
                        // current camera and audio state, so its buttons match streams that are
                        // already open.
                        if (controller != null) {
                            controller.toggleBall();
                        } else {
                            ensureController();
                            if (cameraIsOpened()) controller.onCameraOpened();
                            if (audioIsOpened()) controller.onAudioOpened();
                        }
                    } else if (view.getId() == R.id.switchCamera) {
                        try {
                            if (!cameraIsOpened()) {
                                FileLogger.logError(logTag, "camera not open, click not do");
                                return;
                            }
                            // Clicks are debounced by a timestamp stored in the button's tag; an
                            // untagged button counts as 0, so its first click always passes. For
                            // example, with a last click at 10,000 ms, a click at 10,600 ms gives
                            // 600 < 1000 and shows click_wait, while a click at 11,200 ms passes.
                            long clickTime;
                            if (view.getTag() == null) {
                                clickTime = 0L;
                            } else {
                                clickTime = Long.parseLong(view.getTag().toString());
                            }
                            long currentTime = System.currentTimeMillis();
                            long time = currentTime - clickTime;
                            if (time < 1000 && clickTime > 0) {
                                Toast.makeText(getApplicationContext(), R.string.click_wait, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            //记录上次点击的时间
                            switchCameraButton.setTag(currentTime);

                            if (floatControlListener != null) floatControlListener.onCameraSwitch();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (view.getId() == R.id.voiceAddView) {
                        sendVoiceUpEvent();
                    } else if (view.getId() == R.id.voiceMinusView) {
                        sendVoiceDownEvent();
                    } else if (view.getId() == R.id.exitView) {
                        // The exit button quits at once through onQuit and never shows the exit
                        // dialog that the back key may show.
                        floatControlListener.onQuit();
                    } else if (view.getId() == R.id.phone_back) {
                        if (isTrialMode()) return;
                        floatControlListener.onBack();
                    } else if (view.getId() == R.id.phone_home) {
                        if (isTrialMode()) return;
                        floatControlListener.onHome();
                    } else if (view.getId() == R.id.phone_menu) {
                        if (isTrialMode()) return;
                        // The menu key sends the task event through onClear.
                        floatControlListener.onClear();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 控制控制摄像头等控制器
     */
    private synchronized void initControllerListener() {
        if (floatControlListener == null) {
            floatControlListener = new FloatWindow.ControlListener() {

                @Override
                public void onBack() {
                    removeLayoutListener();
                    sendBackEvent();
                }

                @Override
                public boolean audioIsOpened() {
                    return ScreenPlayerActivity.this.audioIsOpened();
                }

                @Override
                public void onClear() {
                    removeLayoutListener();
                    sendTaskEvent();
                }

                @Override
                public void onModeSwitch() {
                    FileLogger.logError(logTag, "switchMode to professionally");
                    removeLayoutListener();
                    functionContainer.setVisibility(View.VISIBLE);
                    simpleModeButton.setSelected(true);
                    professionalModeButton.setSelected(false);
                    updateVideoLayoutMargins();
                }

                @Override
                public boolean cameraIsOpened() {
                    return ScreenPlayerActivity.this.cameraIsOpened();
                }

                @Override
                public void onQualityChanged() {
                    removeLayoutListener();
                    // A quality change reconnects at the new clarity. For example, choosing stored
                    // index 1 passes 2 to setReconnectCount.
                    int realQuality = getDefaultImageClarity();
                    FileLogger.logError(logTag, "设置画质: realQuality=" + realQuality);
                    setReconnectCount(realQuality);

                    // Both branches refresh the panel text. Only normal mode also asks the
                    // controller to refresh its own quality display.
                    if (isNormalMode()) {
                        updateQualityText();
                        if (controller != null) {
                            controller.refreshQuality();
                        }
                    } else {
                        updateQualityText();
                    }
                }

                @Override
                public void onReboot() {
                    removeLayoutListener();
                }

                @Override
                public void onHome() {
                    removeLayoutListener();
                    sendHomeEvent();
                }

                @Override
                public void onQuit() {
                    removeLayoutListener();
                    quitControl();
                }

                @Override
                public void onCameraSwitch() {
                    removeLayoutListener();
                    switchCamera();
                }
            };
        }
    }

    private View.OnClickListener functionClickListener;


    private boolean isNormalMode() {
        // Normal mode means the panel exists (allowZoom) and float mode is not selected. An
        // unbound professionalModeButton also counts as normal. With allowZoom false this is
        // always false, so onBackPressed and onConfigurationChanged take their float-window paths.
        if (DeviceSdkInstance.allowZoom()) return professionalModeButton == null || !professionalModeButton.isSelected();
        else return false;
    }

    private boolean isTrialMode() {
        return false;
    }

    private void initViews() {
        try {
            rootLayout = findViewById(R.id.rootLay);
            videoContainer = findViewById(R.id.video_content);
            // The video container is handed to the base class before the panel is built, so video
            // setup does not depend on allowZoom.
            initVideoContainer(videoContainer);
            functionContainer = findViewById(R.id.functionContentLay);

            connectLayout = findViewById(R.id.connectView);
            openPlatLayout = findViewById(R.id.openPlatLay);

            // This must come before resetFunctionLayout, which attaches functionClickListener to
            // every panel button.
            initClickListener();

            if (DeviceSdkInstance.allowZoom()) resetFunctionLayout();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the panel variant from the requested orientation, not from the current configuration.
     * Any value other than portrait, including unspecified, selects the landscape panel. Each
     * variant is inflated once and cached, so rotating back and forth reuses the same view tree.
     */
    private void resetFunctionLayout() {
        try {
            FileLogger.logError(logTag, "resetFunctionLayout");
            View newFunctionLayout;
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {

                if (landscapeFunctionLayout == null)
                    landscapeFunctionLayout = getLayoutInflater().inflate(R.layout.player_professionally_function_l_layout, functionContainer, false);

                newFunctionLayout = landscapeFunctionLayout;


            } else {

                if (portraitFunctionLayout == null)
                    portraitFunctionLayout = getLayoutInflater().inflate(R.layout.player_professionally_function_p_layout, functionContainer, false);

                newFunctionLayout = portraitFunctionLayout;
            }

            // The margins are reapplied on every call, before the early return. A rotation that
            // keeps the same variant still gets fresh margins.
            updateVideoLayoutMargins();

            if (newFunctionLayout == currentFunctionLayout) {
                FileLogger.logError(logTag, "已被附加");
                return;
            }

            if (currentFunctionLayout != null) {
                FileLogger.logError(logTag, "resetFunctionLayout remove ");
                functionContainer.removeView(currentFunctionLayout);
            }

            // Every view field is rebound to the new variant, so later clicks, quality text and
            // camera/audio button updates act on the attached panel and not on the one being
            // removed.
            deviceNameView = newFunctionLayout.findViewById(R.id.deviceNameView);

            qualityLayout = newFunctionLayout.findViewById(R.id.qualityLay);
            qualityArrow = newFunctionLayout.findViewById(R.id.qualityArrow);
            qualityText = newFunctionLayout.findViewById(R.id.qualityText);

            simpleModeButton = newFunctionLayout.findViewById(R.id.controlModeView1);
            professionalModeButton = newFunctionLayout.findViewById(R.id.controlModeView2);
            // A freshly bound panel starts in the simple selection. Callers reach this method only
            // in normal mode, where that selection already holds.
            simpleModeButton.setSelected(true);
            professionalModeButton.setSelected(false);

            updateQualityText();

            voiceAddButton = newFunctionLayout.findViewById(R.id.voiceAddView);
            voiceMinusButton = newFunctionLayout.findViewById(R.id.voiceMinusView);
            switchCameraButton = newFunctionLayout.findViewById(R.id.switchCamera);
            audioButton = newFunctionLayout.findViewById(R.id.audioView);
            moreButton = newFunctionLayout.findViewById(R.id.moreView);
            downloadLayout = newFunctionLayout.findViewById(R.id.download);
            exitButton = newFunctionLayout.findViewById(R.id.exitView);
            voiceAddButton.setOnClickListener(functionClickListener);
            voiceMinusButton.setOnClickListener(functionClickListener);

            // The more and download entries are hidden and get no listener, so the panel offers
            // only quality, mode, volume, camera switch, exit and the phone keys.
            moreButton.setVisibility(View.GONE);

            switchCameraButton.setOnClickListener(functionClickListener);

            downloadLayout.setVisibility(View.GONE);
            exitButton.setOnClickListener(functionClickListener);

            qualityLayout.setOnClickListener(functionClickListener);
            simpleModeButton.setOnClickListener(functionClickListener);
            professionalModeButton.setOnClickListener(functionClickListener);

            phoneBackButton = newFunctionLayout.findViewById(R.id.phone_back);
            phoneHomeButton = newFunctionLayout.findViewById(R.id.phone_home);
            phoneMenuButton = newFunctionLayout.findViewById(R.id.phone_menu);

            phoneBackButton.setOnClickListener(functionClickListener);
            phoneHomeButton.setOnClickListener(functionClickListener);
            phoneMenuButton.setOnClickListener(functionClickListener);

            currentFunctionLayout = newFunctionLayout;
            // removeAllViews also clears anything else in the container, so exactly one panel
            // variant stays attached.
            functionContainer.removeAllViews();
            functionContainer.addView(currentFunctionLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Insets the video container so it does not sit under the panel strips. In landscape, the top
     * uses the right-strip width + 1, the left uses the top-strip height + 1, and the right uses
     * the bottom-strip height. In portrait, the top uses the top-strip height + 1, the right uses
     * the right-strip width + 1, and the bottom uses the bottom-strip height. For example, a 40 px
     * top strip gives a 41 px portrait top margin.
     */
    private void updateVideoLayoutMargins() {
        try {
            FrameLayout.LayoutParams lp;
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                lp.topMargin = getResources().getDimensionPixelOffset(R.dimen.player_professionally_right_funtion_lay_width) + 1;
                lp.leftMargin = getResources().getDimensionPixelOffset(R.dimen.player_professionally_top_funtion_lay_height) + 1;
                lp.bottomMargin = 0;
                lp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.player_professionally_bottom_funtion_lay_height);
                FileLogger.logError(logTag, "resetFunctionLayout l");
                videoContainer.setLayoutParams(lp);
            } else {
                lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                lp.topMargin = getResources().getDimensionPixelOffset(R.dimen.player_professionally_top_funtion_lay_height) + 1;
                lp.leftMargin = 0;
                lp.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.player_professionally_bottom_funtion_lay_height);
                lp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.player_professionally_right_funtion_lay_width) + 1;
                videoContainer.setLayoutParams(lp);
                FileLogger.logError(logTag, "resetFunctionLayout p" + lp.topMargin + "," + lp.rightMargin);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces whatever the open-plat area holds with the given view. A null view leaves the
     * current content alone. Null params fall back to addView's default layout params.
     */
    void setOpenPlatContent(View view, ViewGroup.LayoutParams layoutParams) {
        if (view != null) {
            openPlatLayout.removeAllViews();
            if (layoutParams != null) {
                openPlatLayout.addView(view, layoutParams);
            } else {
                openPlatLayout.addView(view);
            }
        }
    }


    private void showExitDialog() {
        // A dialog that is still showing is dismissed before a new one is built, so at most one
        // exit dialog is on screen.
        if (exitDialog != null && exitDialog.isShowing()) exitDialog.dismiss();
        try {
            exitDialog = new AlertDialog.Builder(this).create();
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dlg_common_two_button_layout_with_radiobutton, null);
            TextView tv = view.findViewById(R.id.dlg_title);
            TextView msg = view.findViewById(R.id.dlg_msg);

            LinearLayout remindAgain = view.findViewById(R.id.remind_again);
            final ImageView cb = view.findViewById(R.id.image_radio);
            TextView noRemindText = view.findViewById(R.id.radioText);

            TextView confirm = view.findViewById(R.id.dlg_confirm);
            TextView cancel = view.findViewById(R.id.dlg_cancel);

            tv.setText(R.string.notice);
            msg.setText(R.string.exit_control);
            noRemindText.setText(R.string.no_remind_again);
            cb.setSelected(false);

            remindAgain.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    cb.setSelected(!cb.isSelected());
                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (exitDialog != null) {
                        exitDialog.dismiss();
                        exitDialog = null;
                    }

                    // Only a ticked box stores the opt-out. Both paths then quit.
                    if (cb.isSelected()) {
                        FileLogger.logError(logTag, "不在提示Dialog");
                        PreferenceUtils.putBoolean2(getApplicationContext(),
                                exitDialogPrefKey, false);
                    }

                    quitControl();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (exitDialog != null) {
                        exitDialog.dismiss();
                        exitDialog = null;
                    }
                }
            });
            // The custom view is put on the window after show(). AlertDialog installs its own
            // content the first time it is shown and would replace a view set earlier.
            exitDialog.show();

            Window window = exitDialog.getWindow();
            window.setGravity(Gravity.NO_GRAVITY);
            window.setContentView(view);
        } catch (Exception e) {
            // On failure the field is cleared, so isShowing checks elsewhere never see a
            // half-built dialog.
            exitDialog = null;
            e.printStackTrace();
        }
    }


    @Override
    public final void hideConnectLoading() {
        connectLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void showAskOpenCameraOrAudioDialog(final boolean cameraOpenPermission, final boolean audioOpenPermission) {
        if (askOpenDialog != null) askOpenDialog.dismiss();
        try {
            askOpenDialog = new AlertDialog.Builder(this).create();
            LinearLayout view = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.dlg_ask_open_camera_layout, null);
            TextView tv = view.findViewById(R.id.dlg_title);
            TextView msg = view.findViewById(R.id.dlg_msg);

            LinearLayout remindAgain = view.findViewById(R.id.remind_again);
            final ImageView cb = view.findViewById(R.id.image_radio);

            TextView confirm = view.findViewById(R.id.dlg_confirm);
            TextView cancel = view.findViewById(R.id.dlg_cancel);

            tv.setText(R.string.notice);
            msg.setText(R.string.whether_to_open_camera_or_audio);
            cb.setSelected(false);

            remindAgain.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    cb.setSelected(!cb.isSelected());
                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissAskDialog();

                    // The stored value is !isSelected, written only when the box is selected, so
                    // the value written is false. For example, a ticked box stores false and
                    // needShowAskOpenCameraOrAudioDialog returns false afterwards, while an
                    // unticked box stores nothing. Cancel ignores the box.
                    boolean remindAgain = !cb.isSelected();
                    if (cb.isSelected()) {
                        FileLogger.logError(logTag, "不再提示开启摄像头对话框");
                        PreferenceUtils.putBoolean2(getApplicationContext(),
                                askCameraDialogPrefKey, remindAgain);
                    }

                    selectOpenCameraOrAudio(cameraOpenPermission, audioOpenPermission);
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissAskDialog();
                    selectDenyOpenCameraOrAudio(cameraOpenPermission, audioOpenPermission);
                }
            });
            askOpenDialog.show();
            Window window = askOpenDialog.getWindow();
            window.setGravity(Gravity.NO_GRAVITY);
            window.setContentView(view);
            askOpenDialog.setCancelable(false);
            askOpenDialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            askOpenDialog = null;
            e.printStackTrace();
        }
    }

    @Override
    public final boolean needShowAskOpenCameraOrAudioDialog(boolean showCamera, boolean showAudio) {
        return PreferenceUtils.getBoolean2(getApplicationContext(),
                askCameraDialogPrefKey, true);
    }

    @Override
    public final void showConnectLoading() {
        connectLayout.setVisibility(View.VISIBLE);
        // Without the panel (allowZoom false), the float window is the only control, so it is
        // created as soon as connecting starts.
        if (!DeviceSdkInstance.allowZoom()) ensureController();
    }

    /**
     * Creates the float window at most once, with the control listener its buttons call.
     */
    private void ensureController() {
        if (controller == null) {
            if (floatControlListener == null) initControllerListener();
            controller = new FloatWindow(this);
            controller.setControlListener(floatControlListener);
            controller.showFloatWindow(this);
        }
    }

    @Override
    public final void cameraClosed() {
        // Any open ask dialog is dismissed when the camera closes.
        dismissAskDialog();

        if (controller != null) {
            controller.onCameraClosed();
        }
        
        if (switchCameraButton != null) {
            // The switch button is hidden and its selected state cleared, so it does not stay in
            // the half-flipped state the refresh left it in.
            switchCameraButton.setVisibility(View.GONE);
            switchCameraButton.setSelected(false);
        }
        // The refresh keeps running while audio is open, since it also drives the audio button.
        if (!audioIsOpened()) handler.removeMessages(refreshMessageWhat);
    }

    @Override
    public final void audioOpened() {
        try {

            cancelTouchTimer();

            if (controller != null) {
                controller.onAudioOpened();
            }

            if (!cameraIsOpened()) {
                if (audioButton != null) audioButton.setVisibility(View.VISIBLE);
                // Removing before sending keeps a single refresh chain. Two chains would flip each
                // button twice per period.
                handler.removeMessages(refreshMessageWhat);
                handler.sendEmptyMessageDelayed(refreshMessageWhat, refreshDelayMs);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void cameraOpened() {
        try {

            Toast.makeText(getApplicationContext(), R.string.camera_opened, Toast.LENGTH_SHORT).show();

            cancelTouchTimer();

            if (controller != null) {
                controller.onCameraOpened();
            }

            if (switchCameraButton != null) switchCameraButton.setVisibility(View.VISIBLE);
            handler.removeMessages(refreshMessageWhat);
            handler.sendEmptyMessageDelayed(refreshMessageWhat, refreshDelayMs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void audioClosed() {
        dismissAskDialog();

        // The refresh keeps running while the camera is open, because it also drives the
        // switch-camera button.
        if (!cameraIsOpened()) handler.removeMessages(refreshMessageWhat);

        if (controller != null) controller.onAudioClosed();

        if (audioButton != null) {
            audioButton.setVisibility(View.GONE);
            audioButton.setSelected(false);
        }
    }

    @Override
    public void pageGoBehind() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {

            if (isNormalMode()) {
                resetFunctionLayout();
            }

            DisplayMetrics dm = getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            FileLogger.logError(logTag, "onConfigurationChanged screenWidth=" + screenWidth + ",screenHeight=" + screenHeight);

            if (controller != null) {
                controller.onScreenRotated();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        FileLogger.logError(logTag,"onBackPressed");
        removeLayoutListener();
        if (isNormalMode()) {
            if (isActivityVisible()) {
                if (PreferenceUtils.getBoolean2(getApplicationContext(), exitDialogPrefKey, true)) {
                    showExitDialog();
                    return;
                }
            }
        } else {
            if (isActivityVisible()) {
                if (controller != null) {
                    if (!controller.isControlShowing()) {
                        controller.toggleBall();
                        return;
                    } else {
                        if (PreferenceUtils.getBoolean2(getApplicationContext(), exitDialogPrefKey, true)) {
                            showExitDialog();
                            return;
                        }
                    }
                }
            }
        }
        quitControl();
    }

    @Override
    public void goFinish() {
        // Releasing and nulling here makes the release in onDestroy a no-op.
        if (controller != null) controller.release();
        controller = null;

    }

    /**
     * Builds a fresh popup on each call. It is focusable and touchable outside, with a transparent
     * background, so a touch outside dismisses it and the dismiss listener restores the arrow.
     */
    private void showQualityPopup() {
        try {
            LinearLayout qualityListView = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.popupwindow_select_player_quality_layout, null);

            int w = 0;

            boolean isPortrait = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            // Portrait sizes the popup to the quality row's width and landscape to its height,
            // plus 2 px in both cases.
            if (isPortrait) w = qualityLayout.getWidth();
            else w = qualityLayout.getHeight();

            final PopupWindow popupWindow = new PopupWindow(qualityListView, w + 2, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    if (qualityArrow != null) qualityArrow.setImageResource(R.drawable.player_professionally_mode_quality_arrow_closed);
                }
            });

            LinearLayout qualityPopupContent = qualityListView.findViewById(R.id.popupwindow_content);

            int count = 4;
            FileLogger.logError(logTag, "child count=" + count);
            TextView[] tvList = new TextView[count];
            tvList[0] = qualityListView.findViewById(R.id.quality_child1);
            tvList[1] = qualityListView.findViewById(R.id.quality_child2);
            tvList[2] = qualityListView.findViewById(R.id.quality_child3);
            tvList[3] = qualityListView.findViewById(R.id.quality_child4);

            // Each row is tagged with its position 0 to 3, which is the index stored by
            // setVideoQuality. For example, tapping quality_child3 stores 2, which shows
            // video_quality2 and reconnects at clarity 3.
            for (int i = 0; i < count; i++) {
                View child = tvList[i];
                child.setTag(i);
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Only a malformed tag is caught. The popup is dismissed after every
                            // tap, whether the parse worked or not.
                            int index = Integer.parseInt(v.getTag().toString());
                            AppSettings.setVideoQuality(getApplicationContext(), index);

                            if (floatControlListener != null) floatControlListener.onQualityChanged();

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        popupWindow.dismiss();
                    }
                });
            }

            // Portrait drops the popup 1 px below the quality row. Landscape places it at x = row
            // width + 1 from the screen's left edge, not from the row's on-screen x, and at the
            // row's on-screen top.
            if (isPortrait) {
                popupWindow.showAsDropDown(qualityLayout, 0, 1);
            } else {
                int[] location = new int[2];
                qualityLayout.getLocationOnScreen(location);
                popupWindow.showAtLocation(qualityLayout, Gravity.NO_GRAVITY, qualityLayout.getWidth() + 1, location[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
