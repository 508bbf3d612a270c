import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.uniplugin.IgDeviceSdkModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LicenceServerStandIn;

/**
 * The uni-app host's part, and no more: it creates the plug-in module, gives it a page instance
 * whose context is the application, and calls its methods the way the host does (uiThread=false
 * ones off the main thread). Run with: mvn -q test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class UniHostExample {

    @Test
    public void run() throws Exception {
        LicenceServerStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        IgDeviceSdkModule module = new IgDeviceSdkModule();
        // The page instance gets the application as its context, never an activity, as the uni-app
        // host passes it.
        module.mUniSDKInstance = new UniSDKInstance(app);

        offMainThread(() -> module.initSdk("demo-developer-key"));
        System.out.println("initSdk(\"demo-developer-key\") called");
        // A one-element array, so the lambdas passed to offMainThread can write the result back.
        boolean[] inited = new boolean[1];
        // Polls at most 100 times, 100 ms apart (about 10 s), and stops at the first true; each
        // isInited call runs off the main thread as the host makes it.
        for (int i = 0; i < 100 && !inited[0]; i++) {
            offMainThread(() -> inited[0] = module.isInited());
            Thread.sleep(100);
        }
        System.out.println("isInited() = " + inited[0]);

        module.setScreenOrientation(true);
        System.out.println("setScreenOrientation(true) called");

        module.startConnectDevice("127.0.0.1", 5900, 5901, 6000, 6001);
        // Runs what startConnectDevice posted to the main looper, so a started activity is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        System.out.println("startConnectDevice(\"127.0.0.1\", 5900, 5901, 6000, 6001) -> "
                + (started == null ? "refused: no control screen started" : "started " + started.getComponent()));

        module.releaseSdk();
        offMainThread(() -> inited[0] = module.isInited());
        System.out.println("releaseSdk() called; isInited() = " + inited[0]);
    }

    /**
     * Start then join: the call runs on its own thread, yet it has finished before the caller goes
     * on.
     */
    private static void offMainThread(Runnable call) throws InterruptedException {
        Thread thread = new Thread(call);
        thread.start();
        thread.join();
    }
}
