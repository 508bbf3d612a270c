/*
 * One line-protocol connection to the remote device, shared by the native-library stand-ins:
 * writes one text line per call, and hands each line the device sends to a reader on a thread of
 * its own; the device closing the connection ends the reader with a null line.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

final class DeviceLink {
    private final Socket socket;
    private volatile boolean closed;

    private DeviceLink(Socket socket) {
        this.socket = socket;
    }

    /** Connects within two seconds, or throws. */
    static DeviceLink connect(String host, int port) throws IOException {
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), 2000);
        return new DeviceLink(socket);
    }

    /** Reads the device's lines on a new thread; null goes to the reader once the device hangs up. */
    void readLines(Consumer<String> reader) {
        Thread thread = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    reader.accept(line.trim());
                }
            } catch (IOException ignored) {
                // a reset or a local close ends the session like a hang-up
            }
            if (!closed) {
                reader.accept(null);
            }
        }, "device-link");
        thread.setDaemon(true);
        thread.start();
    }

    /** 0 when written, -1 when the connection is gone. */
    synchronized int send(String line) {
        try {
            OutputStream out = socket.getOutputStream();
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    void close() {
        closed = true;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
