/*
 * Calls the SDK the way the uni-app plug-in module does, against the licence server started in
 * setUp. It covers init with and without a key, the refused connect path, the intent startPlay
 * builds, and the orientation the screen requests. Init reports its result through a callback on
 * another thread, and initRefused turns that into a blocking wait. Static state outlives each
 * test, so tearDown releases the SDK and sets SdkSettings.landscape back to true. One test also
 * covers device-record parsing and sorting and the NetUtils stream readers.
 */
package com.pelvevik.device.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvevik.device.sdk.bean.ConnectInfo;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.uniplugin.IgDeviceSdkModule;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.LicenceServerStandIn;

/** The plug-in's init, connect and orientation calls, as the uni-app host makes them. */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {
    private Application app;
    private IgDeviceSdkModule module;

    @Before
    public void setUp() throws Exception {
        LicenceServerStandIn.start();
        app = RuntimeEnvironment.getApplication();
        module = new IgDeviceSdkModule();
        // The module gets a UniSDKInstance built on the test application before any of its calls.
        module.mUniSDKInstance = new UniSDKInstance(app);
    }

    @After
    public void tearDown() {
        module.releaseSdk();
        SdkSettings.landscape = true;
    }

    @Test
    public void deviceRecordsAndServerRepliesAreReadWhole() throws Exception {
        // multitouch arrives as the string "1" and still reads as on. This atime is larger than
        // Integer.MAX_VALUE.
        Device later = Device.fromJsonWithType(null, new JSONObject("{\"multitouch\":\"1\",\"atime\":4000000000}"));
        assertTrue(later.isMultiTouchOn());
        Device earlier = Device.fromJsonWithType(null, new JSONObject("{\"atime\":1000}"));
        List<Device> devices = new ArrayList<>(Arrays.asList(later, earlier));
        // With 3 as the second argument, the record with the smaller atime comes out first.
        Device.sortDevices(devices, 3);
        assertEquals(Arrays.asList(earlier, later), devices);

        // the two bytes of \u00e9 straddle the first 1024-byte read
        String reply = "{\"msg\":\"" + "x".repeat(1015) + "\u00e9\"}";
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        assertEquals(reply, NetUtils.readStreamToString(new ByteArrayInputStream(body)));
        assertTrue(NetUtils.readJsonObject(new ByteArrayInputStream(body)).getString("msg").endsWith("x\u00e9"));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi network that is still CONNECTING must not count as connected.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertFalse(NetUtils.isWifiConnected(app));
    }

    private boolean initRefused(String key) throws InterruptedException {
        // Capacity 1 holds the single result the callback delivers. poll waits up to 10 s, and a
        // timeout gives null, which counts as not refused.
        ArrayBlockingQueue<Boolean> result = new ArrayBlockingQueue<>(1);
        DeviceSdkInstance.getInstance().initSdk(app, key, result::add);
        return Boolean.FALSE.equals(result.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void initIsRefusedByTheLicenceServerAndReleaseResets() throws Exception {
        int requests = LicenceServerStandIn.REQUESTS.get();
        // The refusal costs exactly one request to the licence server, as the counter check below
        // shows.
        assertTrue(initRefused("developer-key"));
        assertEquals(requests + 1, LicenceServerStandIn.REQUESTS.get());
        // The module reports inited even though the licence was refused; only
        // SdkController.isInitSucceeded reflects the refusal.
        assertTrue(module.isInited());
        assertFalse(SdkController.getInstance().isInitSucceeded());

        // releaseSdk resets the module's inited state.
        module.releaseSdk();
        assertFalse(module.isInited());
    }

    @Test
    public void initWithoutKeyAsksNoServer() throws Exception {
        int requests = LicenceServerStandIn.REQUESTS.get();
        // An empty key is refused locally: the request count stays the same and the module never
        // counts as inited.
        assertTrue(initRefused(""));
        assertEquals(requests, LicenceServerStandIn.REQUESTS.get());
        assertFalse(module.isInited());
    }

    @Test
    public void refusedConnectStartsNothingWhileStartPlayBuildsTheScreenIntent() throws Exception {
        assertTrue(initRefused("developer-key"));
        // After a refused init, startConnectDevice starts no screen, yet startPlay below still
        // builds and starts one.
        module.startConnectDevice("127.0.0.1", 5900, 5901, 0, 0);
        assertNull(shadowOf(app).getNextStartedActivity());

        ConnectInfo info = new ConnectInfo("10.0.0.9", 5900, 5901, 6000, 6001);
        info.setPass("secret");
        SdkController.getInstance().startPlay(app, info);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(BaseDeviceControlActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("rtsp://10.0.0.9:5900/desktop", intent.getStringExtra(IntentExtras.EXTRA_ADDRESS));
        assertEquals("u001", intent.getStringExtra(IntentExtras.EXTRA_USER));
        assertEquals("secret", intent.getStringExtra(IntentExtras.EXTRA_PASSWORD_KEY));
        assertEquals(5901, intent.getIntExtra(IntentExtras.EXTRA_UDP_PORT, 0));
        assertEquals("10.0.0.9", intent.getStringExtra(IntentExtras.EXTRA_CAMERA_IP));
        assertEquals(6000, intent.getIntExtra(IntentExtras.EXTRA_CAMERA_TCP_PORT, 0));
        assertEquals(6001, intent.getIntExtra(IntentExtras.EXTRA_CAMERA_UDP_PORT, 0));
        // Starting an activity from an application context, not an activity, needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void chosenOrientationIsTheOneTheScreenRequests() throws Exception {
        assertTrue(initRefused("developer-key"));
        // The orientation is read when the screen is created, so the same intent gives portrait
        // here and landscape after the setting changes.
        module.setScreenOrientation(false);
        SdkController.getInstance().startPlay(app, new ConnectInfo("127.0.0.1", 1, 0));
        Intent intent = shadowOf(app).getNextStartedActivity();
        BaseDeviceControlActivity screen = Robolectric.buildActivity(BaseDeviceControlActivity.class, intent).create().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());

        module.setScreenOrientation(true);
        screen = Robolectric.buildActivity(BaseDeviceControlActivity.class, intent).create().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
    }
}
