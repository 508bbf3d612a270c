/*
 * Runs a custom-UI session from start to finish. setUp starts the licence server and inits the
 * SDK, and each test calls startPlay with a ConnectInfo flagged for custom UI. A FakeDevice on
 * loopback plays the remote side of the line protocol. The first test checks that the host's
 * CustomDeviceControlActivity is the screen started, that the handshake fires its loading hooks in
 * order, and that its home and quit calls reach the device or end the screen. The second test
 * shows that nothing starts when that activity is not registered.
 */
package com.pelvevik.device.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.pelvevik.device.sdk.bean.ConnectInfo;
import com.pelvevik.device.sdk.devicesdk.CustomDeviceControlActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.LicenceServerStandIn;

/** A host app's own control screen on CustomBaseDeviceControlActivity. */
@RunWith(RobolectricTestRunner.class)
public class CustomUiTest {
    private Application app;
    private FakeDevice device;

    @Before
    public void setUp() throws Exception {
        // The licence server has to be listening before initSdk runs, because init with a key
        // sends it a request.
        LicenceServerStandIn.start();
        app = RuntimeEnvironment.getApplication();
        device = new FakeDevice();
        DeviceSdkInstance.getInstance().initSdk(app, "developer-key");
    }

    @After
    public void tearDown() throws Exception {
        // releaseSdk clears the SDK's init state, as SdkInitTest checks, so the next test's
        // initSdk starts from scratch.
        DeviceSdkInstance.getInstance().releaseSdk();
        device.close();
    }

    private ConnectInfo customUi() {
        ConnectInfo info = new ConnectInfo("127.0.0.1", device.port(), 0);
        // With custom UI set, startPlay starts the host's own screen instead of
        // BaseDeviceControlActivity, as the first test asserts.
        info.setCustomUi(true);
        return info;
    }

    @Test
    public void hostScreenIsStartedAndItsHooksCalled() throws Exception {
        // This makes the activity known to the shadow package manager; without it startPlay starts
        // nothing, as the second test shows.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(app, CustomDeviceControlActivity.class));
        SdkController.getInstance().startPlay(app, customUi());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomDeviceControlActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<CustomDeviceControlActivity> controller = Robolectric.buildActivity(CustomDeviceControlActivity.class, intent).setup();
        // Advancing the looper clock by 100 ms gives the player one surface lookup, as
        // FakeDevice.openScreen does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        CustomDeviceControlActivity screen = controller.get();
        // The phone greets first. Only after the device answers with its size does the phone send
        // its clarity line and hide the loading indicator.
        device.expect("hello u001 p001 ");
        device.send("size 1280 720");
        assertEquals("clarity 4", device.expect("clarity "));
        assertEquals(Arrays.asList("showConnectLoading", "hideConnectLoading"), screen.calls);

        screen.sendHomeEvent();
        assertEquals("cmd 257 6", device.expect("cmd "));
        screen.quitControl();
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void withoutAHostScreenNothingStarts() {
        SdkController.getInstance().startPlay(app, customUi());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
