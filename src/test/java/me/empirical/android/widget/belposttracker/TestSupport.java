package me.empirical.android.widget.belposttracker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;
import me.empirical.android.widget.belposttracker.ui.fragments.ListParcelsNewViewFragment;
import stubs.api.TrackingApiServer;
import sun.misc.Unsafe;
import unnamed.ParcelDatabase;

/**
 * The API stand-in on a free loopback port with a histories file of the test's own, the app
 * pointed at it, and AsyncTasks run in order on the test's thread.
 */
public class TestSupport {

    public static File histories;
    public static TrackingApiServer server;

    /**
     * A phone starts each run in a new process, while Robolectric keeps static fields from one
     * test to the next. The classes that keep App's database in a static final field, and the
     * main screen's static state, are set as a new process would have them.
     */
    public static void freshProcess() throws Exception {
        Field unsafeField = Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Unsafe unsafe = (Unsafe) unsafeField.get(null);
        String[] holders = {
                "me.empirical.android.widget.belposttracker.utils.FragmentNavigator",
                "me.empirical.android.widget.belposttracker.ui.fragments.StatusesFragment",
                "me.empirical.android.widget.belposttracker.material.MainListAdapter",
                "me.empirical.android.widget.belposttracker.material.StatusesListAdapter",
                "unnamed.StatusListAdapter",
                "unnamed.ParcelListAdapter"};
        for (String holder : holders) {
            for (Field field : Class.forName(holder).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == ParcelDatabase.class) {
                    unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), App.getDatabase());
                }
            }
        }
        BelpostTrackerMainActivity.selectedPosition = 3;
        BelpostTrackerMainActivity.firstItemClick = true;
        BelpostTrackerMainActivity.activeInstance = null;
        ListParcelsNewViewFragment.reloadRequested = false;
        App.mainActivityPaused();
        App.setInterstitialAd(null);
    }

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

    /** The main activity started from the launcher's intent, as a phone starts the app. */
    public static ActivityController<BelpostTrackerMainActivity> launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<BelpostTrackerMainActivity> controller =
                Robolectric.buildActivity(BelpostTrackerMainActivity.class, launch).setup();
        idle();
        return controller;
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
