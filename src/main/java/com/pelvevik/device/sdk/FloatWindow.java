package com.pelvevik.device.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.settings.AppSettings;

/**
 * A floating ball over the control screen. Tapping the ball opens a control panel whose buttons
 * are handed to the ControlListener; the panel shows the chosen quality and whether the camera
 * and the microphone are shared.
 */
class FloatWindow implements View.OnClickListener {

	/**
	 * Receives the panel's button taps. The two boolean queries report the camera and microphone
	 * state.
	 */
	interface ControlListener {
		void onBack();

		void onHome();

		void onClear();

		void onModeSwitch();

		void onQualityChanged();

		void onReboot();

		void onQuit();

		void onCameraSwitch();

		boolean cameraIsOpened();

		boolean audioIsOpened();
	}

	/** Labels of the quality indexes 0..3, as the function panel shows them. */
	private static final int[] QUALITY_LABELS = {R.string.video_quality4, R.string.video_quality3,
			R.string.video_quality2, R.string.video_quality1};

	private final Context context;
	private ControlListener listener;
	/**
	 * Null before showFloatWindow and after release. The methods that reach the views test root,
	 * panel or the view itself for null, so they do nothing then.
	 */
	private View root;
	private View ball;
	private View panel;
	private TextView qualityText;
	private View cameraButton;
	private View audioView;

	FloatWindow(Context context) {
		this.context = context;
	}

	void setControlListener(ControlListener listener) {
		this.listener = listener;
	}

	/**
	 * Puts the ball over the activity's content, at the middle of its right edge; a second call
	 * does nothing.
	 */
	void showFloatWindow(Activity activity) {
		if (root != null) {
			return;
		}
		// Inflated without a parent. The layout params are given when it is added to the content
		// view below.
		root = LayoutInflater.from(activity).inflate(R.layout.float_window_layout, null);
		ball = root.findViewById(R.id.float_ball);
		panel = root.findViewById(R.id.float_panel);
		qualityText = root.findViewById(R.id.float_quality);
		cameraButton = root.findViewById(R.id.float_camera);
		audioView = root.findViewById(R.id.float_audio);
		// The ball is wired to this listener too. onClick handles it before the listener check, so
		// the ball folds and unfolds even when no ControlListener is set.
		int[] buttons = {R.id.float_ball, R.id.float_quality, R.id.float_mode, R.id.float_back,
				R.id.float_home, R.id.float_clear, R.id.float_camera, R.id.float_reboot, R.id.float_quit};
		for (int id : buttons) {
			root.findViewById(id).setOnClickListener(this);
		}
		// Without zoom there is no function panel to switch back to.
		if (!DeviceSdkInstance.allowZoom()) {
			root.findViewById(R.id.float_mode).setVisibility(View.GONE);
		}
		// Run before the view is added, so the label is right on the first show.
		refreshQuality();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// END with CENTER_VERTICAL in the FrameLayout params places the ball at the middle of the
		// right edge.
		content.addView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
	}

	/**
	 * False before showFloatWindow and after release, because panel is null then.
	 */
	boolean isControlShowing() {
		return panel != null && panel.getVisibility() == View.VISIBLE;
	}

	/**
	 * Hides the panel. The ball is shown again or hidden with it. Does nothing before
	 * showFloatWindow or after release.
	 */
	void hideControlView(boolean showBall) {
		if (root == null) {
			return;
		}
		panel.setVisibility(View.GONE);
		ball.setVisibility(showBall ? View.VISIBLE : View.GONE);
	}

	/**
	 * Opens the panel in place of the ball, or folds it back into the ball.
	 */
	void toggleBall() {
		if (root == null) {
			return;
		}
		if (isControlShowing()) {
			hideControlView(true);
		} else {
			ball.setVisibility(View.GONE);
			panel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears root, so a later showFloatWindow builds a new window. Clearing panel turns
	 * isControlShowing, hideControlView and toggleBall into no-ops until then.
	 */
	void release() {
		if (root != null && root.getParent() != null) {
			((ViewGroup) root.getParent()).removeView(root);
		}
		root = null;
		panel = null;
	}

	void onCameraOpened() {
		setShown(cameraButton, true);
	}

	void onCameraClosed() {
		setShown(cameraButton, false);
	}

	void onAudioOpened() {
		setShown(audioView, true);
	}

	void onAudioClosed() {
		setShown(audioView, false);
	}

	void refreshQuality() {
		if (qualityText == null) {
			return;
		}
		// Any stored value outside 0..3 shows the set_video_quality label instead of a level.
		int pos = AppSettings.getVideoQuality(context.getApplicationContext());
		qualityText.setText(pos >= 0 && pos < QUALITY_LABELS.length ? QUALITY_LABELS[pos]
				: R.string.set_video_quality);
	}

	/**
	 * The ball keeps to the right edge of the new orientation.
	 */
	void onScreenRotated() {
		if (root != null) {
			// The gravity in the layout params puts the ball back at the right edge on the next
			// layout pass.
			root.requestLayout();
		}
	}

	/**
	 * Tolerates null, so camera and audio callbacks before showFloatWindow do nothing.
	 */
	private void setShown(View view, boolean shown) {
		if (view != null) {
			view.setVisibility(shown ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.float_ball) {
			toggleBall();
			return;
		}
		// Every button except the ball does nothing while no listener is set.
		if (listener == null) {
			return;
		}
		if (id == R.id.float_quality) {
			// Each tap moves on to the next of the four levels.
			int pos = AppSettings.getVideoQuality(context.getApplicationContext());
			// Example: stored 1 becomes 2, and 3 wraps to 0.
			AppSettings.setVideoQuality(context.getApplicationContext(), (pos + 1) % QUALITY_LABELS.length);
			// The new level is saved and shown before the listener hears of it, so the listener
			// reads the new setting.
			refreshQuality();
			listener.onQualityChanged();
		} else if (id == R.id.float_mode) {
			// Both the panel and the ball are hidden while the screen switches to the other mode.
			hideControlView(false);
			listener.onModeSwitch();
		} else if (id == R.id.float_back) {
			listener.onBack();
		} else if (id == R.id.float_home) {
			listener.onHome();
		} else if (id == R.id.float_clear) {
			listener.onClear();
		} else if (id == R.id.float_camera) {
			listener.onCameraSwitch();
		} else if (id == R.id.float_reboot) {
			listener.onReboot();
		} else if (id == R.id.float_quit) {
			listener.onQuit();
		}
	}
}
