package com.pelvevik.device.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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

/** A remote device on 127.0.0.1 speaking the line protocol: records what it receives. */
final class FakeDevice implements Closeable {
    private final ServerSocket server;
    private final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
    private volatile Socket socket;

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
        });
        thread.setDaemon(true);
        thread.start();
    }

    int port() {
        return server.getLocalPort();
    }

    /** Runs the main looper until the device has received a line starting with prefix. */
    String expect(String prefix) throws InterruptedException {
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
        long deadline = System.currentTimeMillis() + 300;
        boolean none = true;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            String line = received.poll(20, TimeUnit.MILLISECONDS);
            none &= line == null || !line.startsWith(prefix);
        }
        return none;
    }

    void send(String line) throws IOException, InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (socket == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        OutputStream out = socket.getOutputStream();
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    @Override
    public void close() throws IOException {
        if (socket != null) {
            socket.close();
        }
        server.close();
    }
}
