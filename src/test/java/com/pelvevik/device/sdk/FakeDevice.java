/*
 * Plays the remote device for Robolectric tests. A loopback server socket accepts the phone's
 * single connection on a daemon thread, and that thread queues every line it receives; the test
 * thread pulls lines from the queue. Each waiting helper idles the main looper between polls,
 * because the SDK's main-thread work, and so its sending, only moves on while the test lets the
 * looper run. expect, receivesNo and connects all consume the lines they read, so a line matched
 * or skipped by one call is gone for the next.
 */
package com.pelvevik.device.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.pelvevik.device.sdk.bean.ConnectInfo;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A remote device on 127.0.0.1 speaking the line protocol: records what it receives. */
final class FakeDevice implements Closeable {
    /**
     * Port 0 lets the system pick a free port, which port() reports. Backlog 1 and the loopback
     * address limit it to the one local client.
     */
    private final ServerSocket server;
    private final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
    /**
     * Written by the reader thread and read by the test thread, hence volatile; it stays null
     * until the phone connects.
     */
    private volatile Socket socket;
    /**
     * Set once the phone's stream ends or a read fails.
     */
    private volatile boolean hungUp;

    FakeDevice() throws IOException {
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            try {
                socket = server.accept();
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    received.add(line);
                }
            } catch (IOException ignored) {
            }
            // Reached both at end of stream and after an IOException, for example once close()
            // shuts the socket.
            hungUp = true;
        });
        // A daemon thread, so a reader still blocked in accept does not keep the test JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    /** Starts the control screen the way the SDK does: init (refused here), then SdkController.startPlay. */
    static ActivityController<BaseDeviceControlActivity> openScreen(ConnectInfo info) {
        Application app = RuntimeEnvironment.getApplication();
        DeviceSdkInstance.getInstance().initSdk(app, "developer-key");
        SdkController.getInstance().startPlay(app, info);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup() runs create, start and resume, so the screen is live before the looper is
        // advanced.
        ActivityController<BaseDeviceControlActivity> screen = Robolectric.buildActivity(BaseDeviceControlActivity.class, intent).setup();
        // LGPlayer looks for its surface again every 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        return screen;
    }

    /**
     * Depth-first search in child order, checking the root itself first. It returns the first view
     * of the type, or null if none matches.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    int port() {
        return server.getLocalPort();
    }

    /** Runs the main looper until the device has received a line starting with prefix. */
    String expect(String prefix) throws InterruptedException {
        // Each round idles the looper and then waits up to 20 ms for a line, for at most 5 s.
        // Lines without the prefix are thrown away, so expect("clarity ") skips any other line
        // that arrives before the clarity line.
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            String line = received.poll(20, TimeUnit.MILLISECONDS);
            if (line != null && line.startsWith(prefix)) {
                return line;
            }
        }
        fail("device never received \"" + prefix + "\"");
        return null;
    }

    /** Runs the main looper a while and tells whether no line starting with prefix came. */
    boolean receivesNo(String prefix) throws InterruptedException {
        // Unlike expect, this runs the full 300 ms even after a match. The &= keeps one matching
        // line from being cleared by later lines.
        long deadline = System.currentTimeMillis() + 300;
        boolean none = true;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            String line = received.poll(20, TimeUnit.MILLISECONDS);
            none &= line == null || !line.startsWith(prefix);
        }
        return none;
    }

    /** Runs the main looper a while and tells whether the phone connected. */
    boolean connects() throws InterruptedException {
        // An empty prefix matches every line, so this only idles for 300 ms, draining lines,
        // before checking whether a socket was accepted.
        receivesNo("");
        return socket != null;
    }

    /** Runs the main looper until the phone has closed the connection. */
    void expectHangUp() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!hungUp && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!hungUp) {
            fail("the phone never closed the connection");
        }
    }

    void send(String line) throws IOException, InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        // Waits up to 5 s for the phone to connect before writing.
        while (socket == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        OutputStream out = socket.getOutputStream();
        // Each message goes out as one newline-terminated UTF-8 line, the same framing the reader
        // thread uses.
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    @Override
    public void close() throws IOException {
        // Closing the accepted socket ends the reader thread's readLine, which then sets hungUp.
        if (socket != null) {
            socket.close();
        }
        server.close();
    }
}
