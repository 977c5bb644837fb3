package me.empirical.android.widget.belposttracker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.api.TrackingApiServer;

/**
 * The API stand-in on a free loopback port with a histories file of the test's own, the app
 * pointed at it, and AsyncTasks run in order on the test's thread.
 */
public class TestSupport {

    public static File histories;
    public static TrackingApiServer server;

    public static TrackingApiServer startApi(String json) throws IOException {
        histories = File.createTempFile("histories", ".json");
        writeHistories(json);
        server = new TrackingApiServer(0, histories.getPath());
        server.start();
        System.setProperty("tracker.api", "http://127.0.0.1:" + server.getPort());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return server;
    }

    public static void writeHistories(String json) throws IOException {
        Files.write(histories.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    public static void stopApi() {
        if (server != null) {
            server.stop();
            server = null;
        }
        System.clearProperty("tracker.api");
    }

    /** Runs what the main thread has posted (task results, fragment transactions). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One history event as the stand-in's data file holds it. */
    public static String event(String status, String place, String date) {
        return "{\"operationStatus\":\"" + status + "\",\"operationAddress\":\"" + place
                + "\",\"operationDate\":\"" + date + "\"}";
    }
}
