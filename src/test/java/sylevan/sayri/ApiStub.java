package sylevan.sayri;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the API stand-in (stubs/api/ApiServer.java) on a free port of this machine and points
 * the app's API setting at it.
 */
public final class ApiStub {
    private final Process process;

    public ApiStub(String postsFile, String... properties) throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        List<String> command = new ArrayList<>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        for (String property : properties) {
            command.add("-D" + property);
        }
        command.add("stubs/api/ApiServer.java");
        command.add(String.valueOf(port));
        command.add(postsFile);
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.contains("listening")) {
            throw new IllegalStateException("API stand-in did not start: " + line);
        }
        System.setProperty("sayri.api.url", "http://localhost:" + port + "/");
    }

    public ApiStub() throws Exception {
        this("stubs/api/posts.tsv");
    }

    /** Stops the stand-in and waits until it is gone, so later calls find no server. */
    public void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }

    /** Runs the main looper until the condition holds or five seconds pass. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < deadline);
        throw new AssertionError("condition not met in time");
    }
}
