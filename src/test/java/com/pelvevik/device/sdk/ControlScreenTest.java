/*
 * Opens the control screen against a FakeDevice and checks the lines the screen sends and how it
 * reacts to the lines sent back. open only starts the screen; openStreaming also takes it through
 * the handshake of a hello line, the device's picture size and the screen's clarity answer. The
 * tests cover touch, text and key forwarding, quality changes and reconnects, the function panel,
 * the float window, the back dialog and VR head motion. They also cover the error paths that
 * finish the screen with a toast and a result code.
 */
package com.pelvevik.device.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.settings.AppSettings;

import com.pelvevik.control.ControlView;
import com.pelvevik.control.KeyboardView;
import com.pelvevik.control.MotionController;
import com.pelvevik.device.sdk.bean.ConnectInfo;
import com.pelvevik.lgplayer.LGPlayer;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import standin.LicenceServerStandIn;

/** The control screen as SdkController starts it, against a device on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ControlScreenTest {
    private FakeDevice device;
    private ActivityController<BaseDeviceControlActivity> controller;
    private BaseDeviceControlActivity screen;

    @Before
    public void setUp() throws Exception {
        LicenceServerStandIn.start();
        device = new FakeDevice();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null && !screen.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // The SDK instance and SdkSettings are static and outlive each screen, so they are reset
        // for the next test.
        DeviceSdkInstance.getInstance().releaseSdk();
        SdkSettings.landscape = true;
        SdkSettings.zoomAllowed = true;
        device.close();
    }

    private void open() {
        controller = FakeDevice.openScreen(new ConnectInfo("127.0.0.1", device.port(), 0));
        screen = controller.get();
    }

    /** Opens the screen and lets the device start the stream. */
    private void openStreaming() throws Exception {
        open();
        device.expect("hello u001 p001 ");
        device.send("size 1280 720");
        device.expect("clarity ");
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        // Runs what the click posted to the main looper before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickSends(int id, String line) throws InterruptedException {
        click(id);
        // The line starting with "cmd " that the device receives must equal the given line.
        assertEquals(line, device.expect("cmd "));
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and the meta state is 0, which gives a single
        // pointer at x, y.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void streamStartsAndCarriesTouchesTextKeysAndDeviceRequests() throws Exception {
        open();
        // With no quality chosen, the hello line carries imagelevel#4, and the connecting view
        // stays up until the device reports its size.
        assertTrue(device.expect("hello u001 p001 ").contains("imagelevel#4"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.connectView).getVisibility());

        device.send("size 1280 720");
        // A size of 1280x720 gets "clarity 4" back and hides the connecting view.
        assertEquals("clarity 4", device.expect("clarity "));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.connectView).getVisibility());

        ControlView overlay = FakeDevice.find(screen.getWindow().getDecorView(), ControlView.class);
        int w = overlay.getWidth();
        int h = overlay.getHeight();
        touch(overlay, MotionEvent.ACTION_DOWN, 100, 50);
        // With multi-touch on, a down goes out as a points line. With it off, the screen sends
        // mousekey 1 on down, motion on move and mousekey 0 on up, each line ending with the
        // overlay's width and height.
        assertEquals("points 0 1 100 50 " + w + " " + h, device.expect("points "));
        overlay.setMultiTouchEnabled(false);
        touch(overlay, MotionEvent.ACTION_DOWN, 100, 50);
        assertEquals("mousekey 1 1 100 50 " + w + " " + h, device.expect("mousekey "));
        touch(overlay, MotionEvent.ACTION_MOVE, 120, 60);
        assertEquals("motion 120 60 " + w + " " + h, device.expect("motion "));
        touch(overlay, MotionEvent.ACTION_UP, 120, 60);
        assertEquals("mousekey 0 1 120 60 " + w + " " + h, device.expect("mousekey "));
        // a gesture the system takes over ends in a cancel, which lets the button go too
        touch(overlay, MotionEvent.ACTION_DOWN, 100, 50);
        device.expect("mousekey ");
        touch(overlay, MotionEvent.ACTION_CANCEL, 100, 50);
        // The cancel goes out as mousekey 0 at the cancel's point, so the device does not keep the
        // button held.
        assertEquals("mousekey 0 1 100 50 " + w + " " + h, device.expect("mousekey "));

        // ime 1 is sent twice, with 200 ms of looper time after each; receivesNo only waits for
        // the line to be handled. After that the soft keyboard must show.
        for (int i = 0; i < 2; i++) {
            device.send("ime 1");
            device.receivesNo("x");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        InputMethodManager imm = (InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // Text typed into the KeyboardView's input connection goes out as a text line, and
        // deleting one character before the cursor goes out as cmd 258 1.
        InputConnection input = FakeDevice.find(overlay, KeyboardView.class).onCreateInputConnection(new EditorInfo());
        input.commitText("hello", 1);
        assertEquals("text hello", device.expect("text "));
        input.deleteSurroundingText(1, 0);
        assertEquals("cmd 258 1", device.expect("cmd "));
        // After ime 0, a global layout must not send cmd 257 5, the line these tests see for back.
        device.send("ime 0");
        device.receivesNo("x");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        screen.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        assertTrue(device.receivesNo("cmd 257 5"));

        // Volume up and down send cmd 257 8 and cmd 257 9, the same lines as the panel's volume
        // buttons.
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals("cmd 257 8", device.expect("cmd "));
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals("cmd 257 9", device.expect("cmd "));

        device.send("rotate 0");
        device.receivesNo("x");
        // rotate 0 makes the screen ask for portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
    }

    @Test
    public void aStoppedPlayerStartsAgainOnTheSurfaceItHas() throws Exception {
        openStreaming();
        LGPlayer player = FakeDevice.find(screen.getWindow().getDecorView(), LGPlayer.class);
        // try-with-resources closes the second device when the test ends.
        try (FakeDevice next = new FakeDevice()) {
            player.stop();
            // After stop, a start with a new rtsp address must reach the second device with a
            // hello, on the surface the player already holds.
            player.start("rtsp://127.0.0.1:" + next.port() + "/desktop");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            next.expect("hello ");
        }
    }

    @Test
    public void netBusyMovesTheQualityOnAndReconnects() throws Exception {
        // Quality index 1 is set before the screen opens.
        AppSettings.setVideoQuality(RuntimeEnvironment.getApplication(), 1);
        openStreaming();
        device.send("busy");
        // On busy the screen moves the quality on one level and reconnects. These tests pair index
        // 1 with imagelevel#2 and index 0 with imagelevel#1, so moving from 1 to 2 gives
        // imagelevel#3.
        assertEquals("reconnect imagelevel#3", device.expect("reconnect "));
        device.send("size 1280 720");
        assertEquals("clarity 2", device.expect("clarity "));
        assertEquals("Quality changed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void functionPanelSetsQualityModeVolumeAndPhoneKeys() throws Exception {
        openStreaming();
        click(R.id.qualityLay);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // quality_child2 stores index 1, reconnects at imagelevel#2 and shows the Standard label.
        popup.getContentView().findViewById(R.id.quality_child2).performClick();
        assertEquals(1, AppSettings.getVideoQuality(screen));
        assertEquals("reconnect imagelevel#2", device.expect("reconnect "));
        assertEquals("Standard", ((TextView) screen.findViewById(R.id.qualityText)).getText().toString());

        // Each panel key sends one cmd 257 line: 8 and 9 for volume, 5 for back, 6 for home and 7
        // for menu.
        clickSends(R.id.voiceAddView, "cmd 257 8");
        clickSends(R.id.voiceMinusView, "cmd 257 9");
        clickSends(R.id.phone_back, "cmd 257 5");
        clickSends(R.id.phone_home, "cmd 257 6");
        clickSends(R.id.phone_menu, "cmd 257 7");

        // controlModeView2 hides the function panel; the float window's mode button brings it back
        // with controlModeView1 selected.
        click(R.id.controlModeView2);
        assertEquals(View.GONE, screen.findViewById(R.id.functionContentLay).getVisibility());
        click(R.id.float_ball);
        click(R.id.float_mode);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.functionContentLay).getVisibility());
        assertTrue(screen.findViewById(R.id.controlModeView1).isSelected());

        click(R.id.exitView);
        // Exit finishes the screen with result code 3.
        assertTrue(screen.isFinishing());
        assertEquals(3, shadowOf(screen).getResultCode());
    }

    @Test
    public void portraitScreenUsesThePortraitPanel() throws Exception {
        SdkSettings.landscape = false;
        openStreaming();
        View panel = screen.findViewById(R.id.functionContentLay);
        // In portrait the video starts one pixel below the top function panel, and the panel stays
        // visible after a volume click.
        assertEquals(screen.getResources().getDimensionPixelOffset(R.dimen.player_professionally_top_funtion_lay_height) + 1,
                ((View) screen.findViewById(R.id.video_content)).getTop());
        clickSends(R.id.voiceAddView, "cmd 257 8");
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void floatWindowPanelReachesTheDevice() throws Exception {
        SdkSettings.zoomAllowed = false;
        openStreaming();
        // The panel starts folded into the ball, and a tap on the ball opens it.
        assertFalse(screen.findViewById(R.id.float_panel).isShown());
        click(R.id.float_ball);
        assertTrue(screen.findViewById(R.id.float_panel).isShown());
        // With zoom off, the float window's mode button is gone.
        assertEquals(View.GONE, screen.findViewById(R.id.float_mode).getVisibility());
        clickSends(R.id.float_back, "cmd 257 5");
        clickSends(R.id.float_home, "cmd 257 6");
        // The float clear button sends the same cmd 257 7 as phone_menu.
        clickSends(R.id.float_clear, "cmd 257 7");
        // FloatWindow's (pos + 1) % 4 lands on index 0 here, which reconnects at imagelevel#1 with
        // the Smooth label.
        click(R.id.float_quality);
        assertEquals("reconnect imagelevel#1", device.expect("reconnect "));
        assertEquals("Smooth", ((TextView) screen.findViewById(R.id.float_quality)).getText().toString());

        // A touch on the overlay while the panel is open folds the panel back into the ball and is
        // not forwarded as a points line.
        touch(FakeDevice.find(screen.getWindow().getDecorView(), ControlView.class), MotionEvent.ACTION_DOWN, 10, 10);
        assertFalse(screen.findViewById(R.id.float_panel).isShown());
        assertTrue(screen.findViewById(R.id.float_ball).isShown());
        assertTrue(device.receivesNo("points"));

        click(R.id.float_ball);
        click(R.id.float_quit);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backAsksBeforeLeavingUnlessToldNotToRemind() throws Exception {
        openStreaming();
        // The first back shows a dialog, and cancel keeps the screen open.
        screen.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dlg_cancel).performClick();
        assertFalse(screen.isFinishing());

        screen.onBackPressed();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Ticking remind_again selects image_radio, and confirming then finishes the screen.
        dialog.findViewById(R.id.remind_again).performClick();
        assertTrue(dialog.findViewById(R.id.image_radio).isSelected());
        dialog.findViewById(R.id.dlg_confirm).performClick();
        assertTrue(screen.isFinishing());

        // A new screen on a fresh device finishes on the first back with no dialog, so the choice
        // outlasts the screen that stored it.
        controller.pause().stop().destroy();
        device.close();
        device = new FakeDevice();
        openStreaming();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void vrModeTurnsHeadMotionIntoMouseMotion() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_GAME_ROTATION_VECTOR);
        // The game rotation sensor is registered before the screen opens, so head motion has a
        // sensor to come from.
        shadowOf(sensors).addSensor(rotation);
        openStreaming();
        ControlView overlay = FakeDevice.find(screen.getWindow().getDecorView(), ControlView.class);
        overlay.setInputMode(ControlView.InputMode.VRMode);
        overlay.setViewDimension(overlay.getWidth(), overlay.getHeight());
        // a rotated device rebuilds the overlay
        overlay.setViewDimension(overlay.getWidth(), overlay.getHeight());
        // A yaw from 0 to 20 degrees (z = sin 10°) sends exactly one motionex line, with x at full
        // scale (±127) and y at 0.
        turnHead(sensors, rotation, 0f, (float) Math.sin(Math.toRadians(10)));
        assertTrue(device.expect("motionex ").matches("motionex -?127 0"));
        assertTrue(device.receivesNo("motionex"));
        // In mouse mode the overlay has its back button, and head motion sends nothing.
        overlay.setInputMode(ControlView.InputMode.MouseMode);
        overlay.setViewDimension(overlay.getWidth(), overlay.getHeight());
        assertNotNull(overlay.findViewById(R.id.btn_back));
        turnHead(sensors, rotation, 0f, (float) Math.sin(Math.toRadians(10)));
        assertTrue(device.receivesNo("motionex"));
        overlay.release();

        byte[][] handled = new byte[1][];
        // Driven directly, the controller reports the same turn to its listener as x ±127 and y 0;
        // the sleeps leave time for delivery.
        MotionController motion = new MotionController(null, screen);
        motion.setEventListener((x, y) -> handled[0] = new byte[] {x, y});
        motion.startSensors();
        turnHead(sensors, rotation, 0f, (float) Math.sin(Math.toRadians(10)));
        Thread.sleep(100);
        assertEquals(0, handled[0][1]);
        assertEquals(127, Math.abs(handled[0][0]));
        // 2 degrees across the +/-180 degree seam is a slow turn
        handled[0] = null;
        // z = sin 89.5° is a yaw of 179° and -z is -179°. The two are only 2° apart across the
        // seam, so x must stay below full scale.
        float seam = (float) Math.sin(Math.toRadians(89.5));
        turnHead(sensors, rotation, seam, -seam);
        Thread.sleep(100);
        motion.stopSensors();
        assertTrue(Math.abs(handled[0][0]) < 127);
    }

    /** The head turns about the vertical axis within 50 ms; z is sin(half the yaw). */
    private void turnHead(SensorManager sensors, Sensor rotation, float... zs) throws InterruptedException {
        for (float z : zs) {
            // Each z goes out as a rotation vector with x and y at 0, so the turn is about the
            // vertical axis only; 50 ms of real time pass between values.
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(rotation).setValues(new float[] {0f, 0f, z}).build());
            Thread.sleep(50);
        }
    }

    // --- error paths

    @Test
    public void refusedConnectionShowsPlayFailAndFinishes() throws Exception {
        int closedPort;
        // Binding port 0 takes a free port, and closing the probe at once leaves a port nothing
        // listens on, so the screen's connect is refused.
        try (ServerSocket probe = new ServerSocket(0)) {
            closedPort = probe.getLocalPort();
        }
        controller = FakeDevice.openScreen(new ConnectInfo("127.0.0.1", closedPort, 0));
        screen = controller.get();
        // The refusal comes from the connect thread in real time, well before the 8 s timeout.
        long deadline = System.currentTimeMillis() + 5000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more second of looper time lets the screen finish after the toast; a refusal shows
        // "Playback failed (1)" and ends with RESULT_CANCELED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("Playback failed (1)", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void silentDeviceTimesOutAfterEightSeconds() throws Exception {
        open();
        device.expect("hello ");
        // 7.7 s of looper time is short of the timeout, and 0.3 s more reaches exactly 8 s, when
        // the timeout toast shows and the screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7700));
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("Connection timed out", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deviceErrorFinishesAsFailedPlay() throws Exception {
        openStreaming();
        // error 7 puts the code in the toast, and the screen finishes a second later with result
        // 2.
        device.send("error 7");
        device.receivesNo("x");
        assertEquals("Playback failed (7)", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(screen.isFinishing());
        assertEquals(2, shadowOf(screen).getResultCode());
    }

    @Test
    public void deviceHangingUpFinishesTheScreen() throws Exception {
        openStreaming();
        // The hang-up reaches the screen over the socket, so the loop advances looper time in 100
        // ms steps and also sleeps in real time. The screen then finishes with result 2, as it
        // does for a device error.
        device.close();
        long deadline = System.currentTimeMillis() + 5000;
        while (!screen.isFinishing() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(screen.isFinishing());
        assertEquals(2, shadowOf(screen).getResultCode());
    }
}
