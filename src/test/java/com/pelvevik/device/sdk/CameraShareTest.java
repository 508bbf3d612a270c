/*
 * Runs the control screen with a second session on cameraSession's port, through which the device
 * asks to share the phone's camera and microphone. setUp registers a back camera as id 0, a front
 * camera as id 1, and a microphone that fills each read after 20 ms. openStreaming grants the
 * chosen permissions and takes the main stream through its handshake. The tests check the ask
 * dialog and its "don't remind" choice, the replies the device gets, the toggling indicators,
 * camera switching, and what is refused without permission.
 */
package com.pelvevik.device.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.pelvevik.device.sdk.bean.ConnectInfo;
import com.pelvevik.device.sdk.tools.PreferenceUtils;
import com.pelvevik.rtc.RtcLib;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.LicenceServerStandIn;

/** The phone's camera and microphone shared on the device's request. */
@RunWith(RobolectricTestRunner.class)
public class CameraShareTest {
    private Application app;
    private FakeDevice device;
    private FakeDevice cameraSession;
    private ActivityController<BaseDeviceControlActivity> controller;
    private BaseDeviceControlActivity screen;

    @Before
    public void setUp() throws Exception {
        LicenceServerStandIn.start();
        app = RuntimeEnvironment.getApplication();
        device = new FakeDevice();
        cameraSession = new FakeDevice();
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
        }
        // a microphone that gives a buffer every 20 ms
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // An interrupted read reports 0 bytes, so it yields no data.
                    return 0;
                }
                return size;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // A screen that is already destroyed is not driven through the lifecycle again.
        if (controller != null && !screen.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // The SDK instance outlives the screen, so it is released here to keep one test's state
        // out of the next.
        DeviceSdkInstance.getInstance().releaseSdk();
        ShadowCamera.clearCameraInfo();
        device.close();
        cameraSession.close();
    }

    private void openStreaming(String... permissions) throws Exception {
        shadowOf(app).grantPermissions(permissions);
        // The fourth argument is the camera session's port, so camera and microphone requests
        // arrive over a socket of their own.
        controller = FakeDevice.openScreen(new ConnectInfo("127.0.0.1", device.port(), 0, cameraSession.port(), 1));
        screen = controller.get();
        // The screen greets, the device reports a 1280x720 picture, and the screen answers with
        // its clarity; from then on the stream runs.
        device.expect("hello ");
        device.send("size 1280 720");
        device.expect("clarity ");
    }

    /**
     * Requests arrive on a socket in real time, so this alternates running the main looper with
     * short sleeps until a dialog shows, for at most 5 s.
     */
    private AlertDialog askDialog() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(20);
        }
        fail("no ask dialog");
        // Never reached, because fail throws; the compiler still needs a return.
        return null;
    }

    /**
     * Advances the main looper's clock and runs everything posted for that span; the tests time
     * the indicator toggling this way.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void confirmedRequestOpensTheCameraAndDontRemindSkipsTheDialog() throws Exception {
        openStreaming(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // This click hides the function panel, as ControlScreenTest shows, before the float
        // window's camera button is checked below.
        screen.findViewById(R.id.controlModeView2).performClick();

        cameraSession.send("opencam");
        AlertDialog dialog = askDialog();
        // Ticking "don't remind" before confirming is what lets the last opencam in this test go
        // through without a dialog.
        dialog.findViewById(R.id.remind_again).performClick();
        dialog.findViewById(R.id.dlg_confirm).performClick();
        // Confirming opens the camera, and the device gets "cam" followed by two numbers.
        assertTrue(cameraSession.expect("cam ").matches("cam \\d+ \\d+"));
        View switchCamera = screen.findViewById(R.id.switchCamera);
        assertEquals(View.VISIBLE, switchCamera.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.float_camera).getVisibility());
        // While the camera is shared, the button's selected state flips on a timer, so after 500
        // ms it must differ.
        boolean selected = switchCamera.isSelected();
        idle(500);
        assertNotEquals(selected, switchCamera.isSelected());

        cameraSession.send("closecam");
        // Only gives the close time to be handled; the result is not checked.
        cameraSession.receivesNo("x");
        assertEquals(View.GONE, switchCamera.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.float_camera).getVisibility());
        // Once the camera is closed, the selected state must stay the same for a whole second.
        selected = switchCamera.isSelected();
        idle(1000);
        assertEquals(selected, switchCamera.isSelected());

        // Clearing the last dialog means that a null afterwards proves no dialog was shown.
        ShadowAlertDialog.reset();
        cameraSession.send("opencam");
        cameraSession.expect("cam ");
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void microphoneFollowsTheOpenCameraAndCameraSwitchesToTheOther() throws Exception {
        // the host ticked "don't remind again" earlier
        PreferenceUtils.putBoolean2(app, "need_show_ask_camera_dialog", false);
        openStreaming(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        cameraSession.send("opencam");
        cameraSession.expect("cam ");
        // The back camera, id 0, is the one opened first.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        cameraSession.send("openaudio");
        // The audio reply carries a positive number.
        assertTrue(cameraSession.expect("audio ").matches("audio [1-9]\\d*"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.switchCamera).getVisibility());

        // Switching moves to the other camera, id 1, the front one.
        screen.findViewById(R.id.switchCamera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        cameraSession.send("closecam");
        cameraSession.receivesNo("x");
        View audio = screen.findViewById(R.id.audioView);
        // With the camera closed the microphone is still shared, and its indicator keeps flipping
        // its selected state.
        boolean selected = audio.isSelected();
        idle(500);
        assertNotEquals(selected, audio.isSelected());

        cameraSession.send("closeaudio");
        cameraSession.receivesNo("x");
        assertFalse(screen.audioIsOpened());
        assertEquals(View.GONE, screen.findViewById(R.id.audioView).getVisibility());

        // Pausing the screen hangs up the camera session. The thread behind RtcLib's main handler,
        // read by reflection, must then end within 2 s.
        controller.pause();
        cameraSession.expectHangUp();
        Thread callbacks = ReflectionHelpers.<Handler>getStaticField(RtcLib.class, "mMainHandler").getLooper().getThread();
        callbacks.join(2000);
        assertFalse(callbacks.isAlive());
    }

    @Test
    public void deniedRequestLeavesTheCameraClosed() throws Exception {
        openStreaming(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        cameraSession.send("opencam");
        askDialog().findViewById(R.id.dlg_cancel).performClick();
        // Declining sends no cam reply and leaves the camera closed.
        assertTrue(cameraSession.receivesNo("cam"));
        assertFalse(screen.cameraIsOpened());
    }

    @Test
    public void withTheMicrophoneOnlyTheCameraIsTurnedDownAndAudioShared() throws Exception {
        PreferenceUtils.putBoolean2(app, "need_show_ask_camera_dialog", false);
        openStreaming(Manifest.permission.RECORD_AUDIO);
        // Without camera permission, opencam gets no reply, only a toast, while openaudio is still
        // answered.
        cameraSession.send("opencam");
        assertTrue(cameraSession.receivesNo("cam"));
        assertEquals("Camera permission is not granted", ShadowToast.getTextOfLatestToast());

        cameraSession.send("openaudio");
        assertTrue(cameraSession.expect("audio ").matches("audio [1-9]\\d*"));
    }

    @Test
    public void withoutAnyPermissionNoSessionStarts() throws Exception {
        openStreaming();
        // With no permission granted, the camera session is never connected.
        assertFalse(cameraSession.connects());
    }
}
