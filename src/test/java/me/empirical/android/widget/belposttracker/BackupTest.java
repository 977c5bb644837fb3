/*
 * Drives backup export and import through the main screen's menu and compares the data afterwards.
 * Parcels are seeded straight into the database and parcel preferences, exported to
 * parcels_backup.json in the app's external files directory, removed, then imported again. The
 * checks cover the parcel rows, each event's time, text, description and rank, the names kept in
 * preferences, and one scheduled alarm per restored parcel with its stored period. A file whose
 * parcel lacks updateTime and an import with no file must both end in the failure toast.
 */
package me.empirical.android.widget.belposttracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.TrackedParcel;
import me.empirical.android.widget.belposttracker.beans.TrackingEvent;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;
import me.empirical.android.widget.belposttracker.utils.AlarmScheduler;
import me.empirical.android.widget.belposttracker.utils.DateFormatter;
import me.empirical.android.widget.belposttracker.utils.ParcelPreferences;
import unnamed.ParcelDatabase;
import unnamed.R;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Each test starts from a fresh process state and an API that serves an empty histories
        // map.
        TestSupport.freshProcess();
        TestSupport.startApi("{}");
        // Written before any launch, so the activity already finds both flags when it starts.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("KEY_LIGHT_DESIGN_ASK_DIALOG", true).putBoolean("KEY_THEME_ASK_DIALOG", true).commit();
    }

    @After
    public void tearDown() {
        // Stopped after every test so the next setUp can start it again.
        TestSupport.stopApi();
    }

    /**
     * The row count of the parcel list on the activity's current screen.
     */
    private static int listed(BelpostTrackerMainActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recycle_view_list_parcels)).getAdapter().getItemCount();
    }

    /**
     * Writes the parcel directly, without the form: update period 3600000 ms (one hour), widget id
     * -2, two events and the name in parcel preferences.
     */
    private void seed(String code, String name, long day) {
        ParcelDatabase db = App.getDatabase();
        db.addParcel(new TrackedParcel().setTrackingCode(code).setParcelName(name).setUpdateTime(3600000).setWidgetId(-2));
        TrackingEvent accepted = new TrackingEvent(new Date(day), "Accepted", "Moscow 101000");
        db.addStatusRow(accepted, code);
        // Only the first event is marked read; the second, one day (86400000 ms) later, stays
        // unread.
        db.markStatusRead(accepted, code);
        db.addStatusRow(new TrackingEvent(new Date(day + 86400000L), "Arrived", "Kazan 420000"), code);
        ParcelPreferences.saveParcelName(app, code, name);
    }

    /**
     * Fingerprints each event as time, text, description and rank followed by ';', so one string
     * comparison checks every field and the order.
     */
    private static String describe(List<TrackingEvent> events) {
        StringBuilder text = new StringBuilder();
        for (TrackingEvent event : events) {
            text.append(event.getDate().getTime()).append(event.getText()).append(event.getDescription())
                    .append(event.getRank()).append(';');
        }
        return text.toString();
    }

    @Test
    public void twoParcelsExportedComeBackWithTheirEventsAfterDataIsCleared() throws Exception {
        String[] codes = {"RA123456789CN", "RB987654321CN"};
        seed(codes[0], "Boots", 1709280000000L);
        // The two seeds start 86400000 ms, one day, apart.
        seed(codes[1], "Lamp", 1709366400000L);
        // Captured before export so the imported events can be compared field by field.
        String[] events = {describe(App.getDatabase().getStatusesByTracking(codes[0])),
                describe(App.getDatabase().getStatusesByTracking(codes[1]))};
        ActivityController<BelpostTrackerMainActivity> controller = TestSupport.launch();
        assertEquals(2, listed(controller.get()));

        shadowOf(controller.get()).clickMenuItem(R.id.exportInfo);
        File file = new File(app.getExternalFilesDir(null), "parcels_backup.json");
        assertTrue(file.length() > 0);
        // The success toast includes the path of the written file.
        assertEquals(app.getString(R.string.backupExported, file.getPath()), ShadowToast.getTextOfLatestToast());
        // The activity is shut down before the data is wiped so the next launch builds a new one.
        controller.pause().stop().destroy();

        // Database rows, event rows and preferences are all removed, leaving the file as the only
        // copy.
        for (String code : codes) {
            App.getDatabase().deleteParcel(code);
            App.getDatabase().deleteStatuses(code);
            ParcelPreferences.deleteParcel(app, code);
        }
        TestSupport.freshProcess();
        controller = TestSupport.launch();
        assertEquals(0, listed(controller.get()));

        shadowOf(controller.get()).clickMenuItem(R.id.importInfo);
        // Import is checked only after the looper is idled; the export above is checked without
        // idling.
        TestSupport.idle();
        assertEquals(app.getString(R.string.backupImported), ShadowToast.getTextOfLatestToast());
        assertEquals(2, listed(controller.get()));
        for (int i = 0; i < 2; i++) {
            assertEquals(events[i], describe(App.getDatabase().getStatusesByTracking(codes[i])));
            assertEquals(i == 0 ? "Boots" : "Lamp", App.getDatabase().getParcelByTracking(codes[i]).getParcelName());
            assertEquals(i == 0 ? "Boots" : "Lamp", ParcelPreferences.loadParcelInfo(app, codes[i]).getParcelName());
        }
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // One alarm for each restored parcel.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void aDeletedParcelComesBackWithItsAlarmAndABadEntryChangesNothing() throws Exception {
        String code = "RA123456789CN";
        seed(code, "Boots", 1709280000000L);
        // The alarm is set by hand because seed() writes only to the database and preferences.
        AlarmScheduler.setAlarm(app, App.getDatabase().getParcelByTracking(code));
        BelpostTrackerMainActivity activity = TestSupport.launch().get();
        shadowOf(activity).clickMenuItem(R.id.exportInfo);
        // After the idle below, the seeded parcel's alarm is gone.
        DateFormatter.deleteParcel(code, activity);
        TestSupport.idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        shadowOf(activity).clickMenuItem(R.id.importInfo);
        TestSupport.idle();
        assertEquals(1, alarms.getScheduledAlarms().size());
        // 3600000 ms is the seeded update time, so the import restores the period as well as the
        // alarm.
        assertEquals(3600000L, alarms.peekNextScheduledAlarm().getIntervalMs());

        File file = new File(app.getExternalFilesDir(null), "parcels_backup.json");
        JSONObject root = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // Removing updateTime from the first parcel must make the whole import fail, leaving the
        // stored name and both events as they were.
        root.getJSONArray("parcels").getJSONObject(0).remove("updateTime");
        Files.write(file.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
        shadowOf(activity).clickMenuItem(R.id.importInfo);
        TestSupport.idle();
        assertEquals(app.getString(R.string.backupFailed), ShadowToast.getTextOfLatestToast());
        assertEquals("Boots", App.getDatabase().getParcelByTracking(code).getParcelName());
        assertEquals(2, App.getDatabase().getStatusesByTracking(code).size());
    }

    @Test
    public void importWithoutAFileSaysItFailed() {
        // Nothing was exported in this test, so the import has no file to read.
        shadowOf(TestSupport.launch().get()).clickMenuItem(R.id.importInfo);
        assertEquals(app.getString(R.string.backupFailed), ShadowToast.getTextOfLatestToast());
    }
}
