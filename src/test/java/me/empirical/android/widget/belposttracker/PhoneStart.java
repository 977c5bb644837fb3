/*
 * Runs one Robolectric test either under JUnit or from a main method, and looks at the first
 * screen the app shows. A local tracking server is started and its address is handed to the app
 * through the tracker.api system property. The launcher intent then starts the main activity
 * through its full lifecycle. The visible texts of the window, and of any dialog still showing,
 * are printed, and the decor view is rendered to a PNG. The server is stopped in a finally block,
 * so a failing step does not leave it running.
 */
package me.empirical.android.widget.belposttracker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;
import stubs.api.TrackingApiServer;

/**
 * The app's start, as a phone does it, in Robolectric (not part of the test run): the API
 * stand-in on the sample data, the Application from the manifest, then the launcher activity;
 * prints the texts on the screen and writes it to target/main-screen.png.
 * Run: mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {

    /**
     * Running the class through JUnitCore lets it start as a plain program; each failure's stack
     * trace goes to stderr, and the exit status is 0 only when every test passed.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(PhoneStart.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Port 0 is passed and the real port is read back with getPort below, so the property can
        // only be built after start().
        TrackingApiServer server = new TrackingApiServer(0, "stubs/sample-histories.json");
        server.start();
        // Set before the activity is built, so anything that reads tracker.api during launch sees
        // this server's address.
        System.setProperty("tracker.api", "http://127.0.0.1:" + server.getPort());
        try {
            Context app = RuntimeEnvironment.getApplication();
            // The manifest's launcher intent is passed on, so the activity starts with the same
            // intent a home-screen tap would give it.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // setup() drives create, start, resume and visible, so the view tree is laid out and
            // has a size before it is drawn.
            Activity activity = Robolectric.buildActivity(BelpostTrackerMainActivity.class, launch).setup().get();
            View screen = activity.getWindow().getDecorView();
            printTexts(screen);
            // getLatestDialog gives null when no dialog was created; the isShowing check skips a
            // dialog that was already dismissed.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("-- dialog --");
                printTexts(dialog.getWindow().getDecorView());
            }
            // The bitmap takes the decor view's laid-out size, so a zero width or height would
            // make createBitmap throw; the NATIVE graphics mode on the class is what makes draw
            // produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The relative path resolves against the working directory, so target must exist
            // there; try-with-resources closes the stream even when compress fails.
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen written to target/main-screen.png");
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone ends the walk for its whole subtree, so nothing under a
        // hidden container is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; texts come out depth-first, in child-index order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
