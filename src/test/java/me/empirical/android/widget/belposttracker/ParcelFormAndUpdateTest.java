/*
 * Each test starts with the API serving HISTORIES and the main activity launched, then drives the
 * app as a user or an alarm would. Helpers open the form through FragmentNavigator, fill fields
 * and press OK, and always look fields up in whatever fragment is on screen after idling the
 * looper. Results are read from the database, parcel preferences, the list's first row (after a
 * forced layout), and the shadow alarm, notification and vibrator services. Later fetches are
 * changed with writeHistories and started by the refresh menu, by firing the scheduled alarm, or
 * by running UpdateParcelTask directly.
 */
package me.empirical.android.widget.belposttracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.ParcelInfo;
import me.empirical.android.widget.belposttracker.beans.ParcelStatus;
import me.empirical.android.widget.belposttracker.beans.TrackingEvent;
import me.empirical.android.widget.belposttracker.logic.PostItemStatus;
import me.empirical.android.widget.belposttracker.logic.UpdateParcelTask;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;
import me.empirical.android.widget.belposttracker.ui.fragments.AddAndConfigurationParcel;
import me.empirical.android.widget.belposttracker.ui.fragments.ListParcelsNewViewFragment;
import me.empirical.android.widget.belposttracker.utils.FragmentNavigator;
import me.empirical.android.widget.belposttracker.utils.NotificationHelper;
import me.empirical.android.widget.belposttracker.utils.ParcelPreferences;
import unnamed.ParcelDatabase;
import unnamed.R;

/** The add/edit form and the update chain, driven on the main screen against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ParcelFormAndUpdateTest {
    private static final String CODE = "RA123456789CN";
    private static final String OTHER = "RB987654321CN";
    /**
     * Absent from HISTORIES, so its first fetch finds no events.
     */
    private static final String UNKNOWN = "80081234567890";
    private static final long DAY = 86400000L;
    /**
     * Cut to whole seconds because ev() writes times with second precision; example: 1234567 ms
     * becomes 1234000, so parsed times equal NOW minus the offsets exactly.
     */
    private static final long NOW = System.currentTimeMillis() / 1000 * 1000;
    /**
     * CODE gets three events, 5, 3 and 1 days old; OTHER gets one, 2 days old.
     */
    private static final String HISTORIES = "{\"" + CODE + "\":[" + ev("accepted_by_custom", "Moscow 101000", 5)
            + "," + ev("arrived_in_russia", "Moscow 102000", 3) + "," + ev("arrived", "Kazan 420000", 1)
            + "],\"" + OTHER + "\":[" + ev("arrived_in_russia", "Sochi 354000", 2) + "]}";

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<BelpostTrackerMainActivity> controller;
    private BelpostTrackerMainActivity activity;
    private ParcelDatabase db;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        TestSupport.startApi(HISTORIES);
        db = App.getDatabase();
        controller = TestSupport.launch();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        TestSupport.stopApi();
    }

    /**
     * The time is written in UTC without a zone suffix; fractional days are allowed, so 0.5 gives
     * NOW minus 43200000 ms.
     */
    private static String ev(String status, String place, double daysAgo) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return TestSupport.event(status, place, format.format(new Date(NOW - (long) (daysAgo * DAY))));
    }

    /**
     * Builds a histories map holding one code with the given events.
     */
    private static String histories(String code, String... events) {
        return "{\"" + code + "\":[" + String.join(",", events) + "]}";
    }

    /**
     * Idles first so pending fragment transactions commit before the lookup.
     */
    private Fragment shown() {
        TestSupport.idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.myfragment);
    }

    /**
     * Looked up again on each call, so it follows the form after navigation.
     */
    private EditText field(int id) {
        return shown().getView().findViewById(id);
    }

    /**
     * Idles after the click so saving, fetching and navigation finish before the test checks
     * anything.
     */
    private void fillAndOk(String code, String name) {
        field(R.id.tracking_code).setText(code);
        field(R.id.name_tracking_parcel).setText(name);
        shown().getView().findViewById(R.id.main_ok).performClick();
        TestSupport.idle();
    }

    private void add(String code, String name) {
        FragmentNavigator.showAddAndConfiguration(activity);
        fillAndOk(code, name);
    }

    /**
     * Idles so the spinner's selection listener has run before the next step.
     */
    private void select(int spinnerId, int position) {
        ((Spinner) shown().getView().findViewById(spinnerId)).setSelection(position);
        TestSupport.idle();
    }

    /** The texts of the list's first row: name, event, time, day count. */
    private List<String> firstRow() {
        // A RecyclerView creates its child views only during layout, so it is measured and laid
        // out at a phone-sized 1080x1920 before child 0 is read.
        RecyclerView list = shown().getView().findViewById(R.id.recycle_view_list_parcels);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        List<String> texts = new ArrayList<>();
        for (int id : new int[]{R.id.main_item_title_name, R.id.main_item_event,
                R.id.main_item_status_time, R.id.main_item_days_after_accept}) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The parcel's alarm goes off while the main screen is not in front. */
    private void alarmFires() {
        controller.pause().stop();
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        TestSupport.idle();
    }

    private void refreshAll() {
        shadowOf(activity).clickMenuItem(R.id.refreshAll);
        TestSupport.idle();
    }

    /**
     * The list's time column format in the default locale and time zone.
     */
    private static String time(long millis) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    @Test
    public void addsAParcelFromTheFormAndListsItWithItsNewestStatus() {
        add(CODE, "Boots");

        assertTrue(shown() instanceof ListParcelsNewViewFragment);
        assertEquals("Boots", db.getParcelByTracking(CODE).getParcelName());
        // 3 hours is position 3 of UpdatePeriods, the form's default.
        assertEquals(3 * 3600000, db.getParcelByTracking(CODE).getUpdateTime());
        assertNull(ParcelPreferences.loadStartTrackingDate(app, CODE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(3 * 3600000L, alarm.getIntervalMs());
        // All three fetched events start unread.
        assertEquals(3, db.countNewStatuses(CODE));
        // The row shows the newest event (1 day old) as description plus ". " plus place; the day
        // count "5" comes from the oldest event, 5 days old.
        assertEquals(List.of("Boots", PostItemStatus.arrived.getDescription() + ". Kazan 420000",
                time(NOW - DAY), "5"), firstRow());

        FragmentNavigator.showAddAndConfiguration(activity);
        // An empty name keeps the form open with a field error and a toast.
        fillAndOk(OTHER, "");
        assertTrue(shown() instanceof AddAndConfigurationParcel);
        assertEquals(app.getString(R.string.errorParcelName), field(R.id.name_tracking_parcel).getError());
        assertEquals(app.getString(R.string.formError), ShadowToast.getTextOfLatestToast());
        // A code that is not stored comes back as an object with a null tracking code.
        assertNull(db.getParcelByTracking(OTHER).getTrackingCode());
    }

    @Test
    public void refusesABadNumberAndATakenOne() {
        add(CODE, "Boots");
        FragmentNavigator.showAddAndConfiguration(activity);

        // A five-digit code is rejected as malformed.
        fillAndOk("12345", "Box");
        assertEquals(app.getString(R.string.errorTrackingCode), field(R.id.tracking_code).getError());
        assertEquals(app.getString(R.string.formError), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // A code that is already stored is refused, and the stored parcel keeps its name.
        fillAndOk(CODE, "Box");
        assertEquals(app.getString(R.string.errorTrackingCodeTaken), field(R.id.tracking_code).getError());
        assertEquals(app.getString(R.string.formError), ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof AddAndConfigurationParcel);
        assertEquals("Boots", db.getParcelByTracking(CODE).getParcelName());
    }

    @Test
    public void savesAPickedStartDateNeverInTheFutureAndThePeriodFromTheSpinner() {
        FragmentNavigator.showAddAndConfiguration(activity);
        // Position 1 of UpdatePeriods is 30 minutes.
        select(R.id.updatePeriodSpinner, 1);
        select(R.id.choose_type_start_date, 1);
        field(R.id.startTrackingTime).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePickerDialog.OnDateSetListener listener = shadowOf(picker).getOnDateSetListenerCallback();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.YEAR, 1);
        listener.onDateSet(picker.getDatePicker(), day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // A date one year ahead is shown as today.
        String today = android.text.format.DateFormat.getDateFormat(app).format(new Date());
        assertEquals(today, field(R.id.startTrackingTime).getText().toString());

        // Undoing the year lands on today, so the picked date is 10 days ago.
        day.add(Calendar.YEAR, -1);
        day.add(Calendar.DAY_OF_MONTH, -10);
        listener.onDateSet(picker.getDatePicker(), day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        fillAndOk(CODE, "Boots");

        assertEquals(30 * 60000, db.getParcelByTracking(CODE).getUpdateTime());
        assertEquals(30 * 60000L, alarms().peekNextScheduledAlarm().getIntervalMs());
        Calendar start = Calendar.getInstance();
        start.setTime(ParcelPreferences.loadStartTrackingDate(app, CODE));
        // Only the day of year is compared, so the time of day does not matter.
        assertEquals(day.get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
        // The day count now starts from the picked date, 10 days back, not from the oldest event.
        assertEquals("10", firstRow().get(3));
    }

    @Test
    public void editOpensFilledAndSavesANewNameAndPeriod() {
        add(CODE, "Boots");
        FragmentNavigator.showConfiguration(activity, CODE);

        assertEquals(CODE, field(R.id.tracking_code).getText().toString());
        assertEquals("Boots", field(R.id.name_tracking_parcel).getText().toString());
        Spinner period = shown().getView().findViewById(R.id.updatePeriodSpinner);
        // A stored 3 hours maps back to spinner position 3.
        assertEquals(3, period.getSelectedItemPosition());
        // Position 5 is 12 hours.
        select(R.id.updatePeriodSpinner, 5);
        fillAndOk(CODE, "Shoes");

        assertEquals("Shoes", db.getParcelByTracking(CODE).getParcelName());
        assertEquals(12 * 3600000, db.getParcelByTracking(CODE).getUpdateTime());
        assertEquals(12 * 3600000L, alarms().peekNextScheduledAlarm().getIntervalMs());
        assertEquals("Shoes", firstRow().get(0));
        // Editing with the same code keeps all three stored events.
        assertEquals(3, db.getStatusesByTracking(CODE).size());
    }

    @Test
    public void editKeepsTheStarAndTheDeliveredState() throws Exception {
        add(CODE, "Boots");
        db.setParcelMarked(CODE, 1);
        // A giving_recipient event half a day old marks the parcel as delivered on the next
        // refresh.
        TestSupport.writeHistories(histories(CODE, ev("giving_recipient", "Kazan 420000", 0.5)));
        refreshAll();

        FragmentNavigator.showConfiguration(activity, CODE);
        fillAndOk(CODE, "Shoes");

        assertEquals("Shoes", db.getParcelByTracking(CODE).getParcelName());
        assertTrue(db.getParcelByTracking(CODE).isMarked());
        // After the edit the parcel stays delivered: not active and with no alarm scheduled again.
        assertTrue(db.getActiveParcels().isEmpty());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void aDeliveredParcelGivenANewNumberIsActiveAgainWithItsAlarm() throws Exception {
        add(CODE, "Boots");
        TestSupport.writeHistories(histories(CODE, ev("giving_recipient", "Kazan 420000", 0.5)));
        refreshAll();
        // The original histories come back so OTHER has an event to fetch.
        TestSupport.writeHistories(HISTORIES);

        FragmentNavigator.showConfiguration(activity, CODE);
        fillAndOk(OTHER, "Boots");

        assertEquals(OTHER, db.getActiveParcels().get(0).getTrackingCode());
        // The alarm's data URI ends with the tracking code, as TrackingUris builds it.
        assertEquals(OTHER, shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent().getData().getLastPathSegment());
    }

    @Test
    public void editWithANewNumberMovesThePreferencesDropsTheOldEventsAndFetches() {
        add(CODE, "Boots");
        FragmentNavigator.showConfiguration(activity, CODE);
        fillAndOk(OTHER, "Boots");

        assertEquals("Boots", db.getParcelByTracking(OTHER).getParcelName());
        assertNull(db.getParcelByTracking(CODE).getTrackingCode());
        assertTrue(db.getStatusesByTracking(CODE).isEmpty());
        assertEquals(1, db.getStatusesByTracking(OTHER).size());
        assertEquals("Sochi 354000", ParcelPreferences.loadParcelInfo(app, OTHER).getText());
        // Preferences under the old code are gone, so loading them gives an empty name.
        assertEquals("", ParcelPreferences.loadParcelInfo(app, CODE).getParcelName());
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(OTHER, shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent().getData().getLastPathSegment());
        // OTHER's only event is 2 days old, so it is both the newest event and the start of the
        // day count.
        assertEquals(List.of("Boots", PostItemStatus.arrived_in_russia.getDescription() + ". Sochi 354000",
                time(NOW - 2 * DAY), "2"), firstRow());
    }

    @Test
    public void aRefreshStoresOnlyTheNewEventUnreadAndPostsOneNotification() throws Exception {
        add(CODE, "Boots");
        // Marking the fetched events read means only events added by the next fetch count as new.
        db.markAllStatusesRead(CODE);
        // The three known events come back along with one new one half a day old; only that one
        // should be stored.
        TestSupport.writeHistories(histories(CODE, ev("accepted_by_custom", "Moscow 101000", 5),
                ev("arrived_in_russia", "Moscow 102000", 3), ev("arrived", "Kazan 420000", 1),
                ev("arrived_in_russia", "Omsk 644000", 0.5)));

        alarmFires();

        assertEquals(4, db.getStatusesByTracking(CODE).size());
        assertEquals(1, db.countNewStatuses(CODE));
        // The preferences take the time of the new event, the newest one.
        assertEquals(NOW - DAY / 2, ParcelPreferences.loadParcelInfo(app, CODE).getDate().getTime());
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("Boots", notification.extras.getString(Notification.EXTRA_TITLE));
        // The notification text is the same text the database gives for that event.
        assertEquals(db.findEvent(CODE, new Date(NOW - DAY / 2)),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void withTheMainScreenInFrontARefreshVibratesAndReloadsTheList() throws Exception {
        add(CODE, "Boots");
        TestSupport.writeHistories(histories(CODE, ev("accepted_by_custom", "Moscow 101000", 5),
                ev("arrived", "Kazan 420000", 1), ev("arrived_in_russia", "Omsk 644000", 0.5)));

        refreshAll();

        assertTrue(notifications().isEmpty());
        // With the screen in front there is a 500 ms vibration instead of a notification.
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // The list is reloaded and shows the newest event.
        assertEquals(PostItemStatus.arrived_in_russia.getDescription() + ". Omsk 644000", firstRow().get(1));
    }

    @Test
    public void realEventsAfterNotFoundReplaceThePlaceholder() throws Exception {
        add(UNKNOWN, "Gift");
        assertEquals(ParcelStatus.NOTHING_FOUND, ParcelPreferences.loadParcelInfo(app, UNKNOWN).getStatus());
        // With nothing found, the row shows the nothing-found text.
        assertEquals(app.getString(R.string.statusNothingFound), firstRow().get(1));

        TestSupport.writeHistories(histories(UNKNOWN, ev("accepted_by_custom", "Moscow 101000", 2)));
        refreshAll();

        List<TrackingEvent> events = db.getStatusesByTracking(UNKNOWN);
        assertEquals(1, events.size());
        assertEquals("Moscow 101000", events.get(0).getDescription());
        // Once real events arrive the status becomes NOT_SPECIFIED, whose text WidgetUpdater reads
        // from the stored event.
        assertEquals(ParcelStatus.NOT_SPECIFIED, ParcelPreferences.loadParcelInfo(app, UNKNOWN).getStatus());
    }

    @Test
    public void aDeliveryMovesTheParcelToDeliveredAndCancelsItsAlarm() throws Exception {
        add(CODE, "Boots");
        TestSupport.writeHistories(histories(CODE, ev("arrived", "Kazan 420000", 1),
                ev("giving_recipient", "Kazan 420000", 0.5)));

        refreshAll();

        assertTrue(db.getActiveParcels().isEmpty());
        // The parcel moves to the inactive list and its alarm is cancelled.
        assertEquals(CODE, db.getInactiveParcels().get(0).getTrackingCode());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void offlineGivesTapToUpdateAndSavesNothing() throws Exception {
        add(CODE, "Boots");
        ParcelInfo before = ParcelPreferences.loadParcelInfo(app, CODE);
        TestSupport.writeHistories(histories(CODE, ev("giving_recipient", "Kazan 420000", 0.5)));
        // A disconnected Wi-Fi network is reported as the active one.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.DISCONNECTED));

        UpdateParcelTask task = new UpdateParcelTask();
        // The task runs directly, with no screen involved; get() after the idle returns its
        // finished result.
        task.execute(app, CODE);
        TestSupport.idle();

        ParcelInfo result = (ParcelInfo) task.get();
        assertEquals(ParcelStatus.NO_UPDATE, result.getStatus());
        assertEquals(app.getString(R.string.tapToUpdate), result.getText());
        // The fetch would have delivered the parcel, yet nothing changes: three events, the same
        // date, no notification and the parcel still active.
        assertEquals(3, db.getStatusesByTracking(CODE).size());
        assertEquals(before.getDate(), ParcelPreferences.loadParcelInfo(app, CODE).getDate());
        assertTrue(notifications().isEmpty());
        assertFalse(db.getActiveParcels().isEmpty());
    }

    @Test
    public void notificationsAndVibrationFollowTheSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        // With the master switch off, neither the notification nor the vibration happens.
        prefs.edit().putBoolean("prefs_all_notification_switch", false).commit();
        NotificationHelper.showParcelNotification(app, "Boots", "Arrived", CODE);
        NotificationHelper.vibrate(app, CODE);
        assertTrue(notifications().isEmpty());

        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        prefs.edit().putBoolean("prefs_all_notification_switch", true)
                .putBoolean("prefs_vibro_notification_switch", false).commit();
        NotificationHelper.vibrate(app, CODE);
        prefs.edit().putBoolean("prefs_vibro_notification_switch", true)
                .putBoolean("prefs_silent_hours_notification_switch", true)
                .putString("prefs_silent_hours_from", (hour + 23) % 24 + ":00")
                .putString("prefs_silent_hours_end", (hour + 1) % 24 + ":59").commit();
        NotificationHelper.vibrate(app, CODE);
        // The vibrator total is still 0: the master switch, the vibration switch and silent hours
        // each blocked one call.
        assertEquals(0, vibrator.getMilliseconds());

        prefs.edit().putBoolean("prefs_silent_hours_notification_switch", false).commit();
        NotificationHelper.vibrate(app, CODE);
        NotificationHelper.showParcelNotification(app, "Boots", "Arrived", CODE);
        // With silent hours off, both the vibration (500 ms) and the notification go through.
        assertEquals(500, vibrator.getMilliseconds());
        assertEquals("Boots", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
