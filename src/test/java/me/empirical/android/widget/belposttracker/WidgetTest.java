/*
 * Robolectric tests that drive the Belpost tracker widget end to end: configuring a new widget,
 * redrawing on alarms and updates, restoring after boot, deletion, and opening a parcel from a tap
 * or a notification. Each test seeds parcels through the shared App database and
 * ParcelPreferences. It places a widget id with the shadow AppWidgetManager, then fires activity
 * starts or provider broadcasts. Finally it reads the RemoteViews text or the shadow alarm and
 * notification state. setUp resets the process state and starts the fake API before any test runs,
 * and tearDown stops that API.
 */
package me.empirical.android.widget.belposttracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.ParcelInfo;
import me.empirical.android.widget.belposttracker.beans.ParcelStatus;
import me.empirical.android.widget.belposttracker.beans.TrackedParcel;
import me.empirical.android.widget.belposttracker.logic.PostItemStatus;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerWidgetActivity;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerWidgetProvider;
import me.empirical.android.widget.belposttracker.ui.fragments.AddAndConfigurationParcel;
import me.empirical.android.widget.belposttracker.ui.fragments.StatusesFragment;
import me.empirical.android.widget.belposttracker.utils.AlarmScheduler;
import me.empirical.android.widget.belposttracker.utils.ParcelPreferences;
import unnamed.R;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Tracking code used as the key of the fake API body, as the broadcast extra and as the
     * expected subtitle of the opened screen.
     */
    private static final String CODE = "RA123456789CN";
    /**
     * 60 * 60 * 1000 = 3,600,000 ms; seeded as a parcel's update period and expected back as the
     * alarm's repeat interval.
     */
    private static final int HOUR = 60 * 60 * 1000;
    /**
     * Fixed timestamp used both as the date of a saved ParcelInfo and as the source of the
     * expected widget date text.
     */
    private static final long ARRIVED = 1709632800000L;

    private final Application ctx = RuntimeEnvironment.getApplication();
    /**
     * Both shadows are fetched in setUp after TestSupport.freshProcess, so every test sees
     * managers of the current application.
     */
    private ShadowAppWidgetManager widgets;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        // The fake API answers for CODE with two events, accepted then arrived. The tests that
        // fetch from it expect the widget to show the arrived status.
        TestSupport.startApi("{\"" + CODE + "\":["
                + TestSupport.event("accepted_by_custom", "Moscow 101000", "2024-03-01T08:15:00") + ","
                + TestSupport.event("arrived", "Kazan 420000", "2024-03-05T10:00:00") + "]}");
        widgets = shadowOf(AppWidgetManager.getInstance(ctx));
        alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void tearDown() {
        TestSupport.stopApi();
    }

    /**
     * Writes the parcel to the database and its name to ParcelPreferences, both keyed by the
     * tracking code. A widget id of -2 leaves the parcel unbound, as the deletion test's check of
     * getParcelsWithoutWidget shows.
     */
    private void seed(String code, String name, int period, int widgetId, boolean active) {
        App.getDatabase().addParcel(new TrackedParcel().setTrackingCode(code).setParcelName(name)
                .setUpdateTime(period).setWidgetId(widgetId).setActive(active));
        ParcelPreferences.saveParcelName(ctx, code, name);
    }

    /** The launcher allocates and binds an id before it starts the configuration screen. */
    private void placeWidget(int id) {
        // Binds the id to the provider's component so that the shadow manager keeps a view for it.
        // Without the binding, shown() has nothing to read.
        widgets.bindAppWidgetId(id, new ComponentName(ctx, BelpostTrackerWidgetProvider.class));
    }

    private String shown(int widgetId, int viewId) {
        // Reads the text the shadow inflated from the widget's RemoteViews. The cast fails if the
        // view id is not a TextView.
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    private void receive(String action, int widgetId) {
        // Calls onReceive directly instead of broadcasting, passing both the widget id and CODE
        // under the package-qualified extra key. TestSupport.idle runs before the caller asserts.
        new BelpostTrackerWidgetProvider().onReceive(ctx, new Intent(action)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                .putExtra("me.empirical.android.widget.belposttracker.TRACKING_CODE", CODE));
        TestSupport.idle();
    }

    private BelpostTrackerWidgetActivity configure(int widgetId) {
        // setup() takes the activity through create, start and resume. The configure intent
        // carries the widget id, which is how the activity knows which widget to bind.
        BelpostTrackerWidgetActivity activity = Robolectric.buildActivity(BelpostTrackerWidgetActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
        TestSupport.idle();
        return activity;
    }

    /** Starts the activity the intent names and returns the subtitle of the screen it opens. */
    private String openedParcel(Intent started) {
        BelpostTrackerMainActivity main = Robolectric.buildActivity(BelpostTrackerMainActivity.class, started)
                .setup().get();
        TestSupport.idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.myfragment);
        assertTrue(shown instanceof StatusesFragment);
        return main.getSupportActionBar().getSubtitle().toString();
    }

    private String arrivedDate() {
        // Formatted with the default locale and time zone. The widget date assertions hold only
        // while the widget renders with the same pattern.
        return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(ARRIVED));
    }

    @Test
    public void placingAWidgetWithAParcelWaitingBindsThePickedParcel() {
        // One active parcel waits unbound, so configuration offers a choice instead of opening the
        // form directly.
        seed(CODE, "Boots", HOUR, -2, true);
        ParcelPreferences.saveParcelInfo(new ParcelInfo(ParcelStatus.SHIPMENT_ACCEPTED, "Moscow", new Date(ARRIVED),
                0), ctx, CODE);
        placeWidget(7);
        BelpostTrackerWidgetActivity activity = configure(7);

        // The first dialog has two entries. Item 1 leads to the list of waiting parcels, and item
        // 0 opens the add form, as the configuration test further down checks.
        assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Waiting parcels are listed as code followed by the name in parentheses.
        assertEquals(CODE + "(Boots)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        assertEquals(7, App.getDatabase().getParcelByTracking(CODE).getWidgetId().intValue());
        assertEquals("Boots", shown(7, R.id.widget_name));
        // The status comes from the saved ParcelInfo (shipment accepted), not from the API's later
        // arrived event.
        assertEquals(ctx.getString(R.string.statusAccepted), shown(7, R.id.widget_status));
        assertEquals(arrivedDate(), shown(7, R.id.widget_date));
        // The result must be RESULT_OK with the same widget id, or the launcher would discard the
        // placed widget.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void placingAWidgetWithNoneWaitingAddsANewParcelOnIt() {
        placeWidget(8);
        BelpostTrackerWidgetActivity activity = configure(8);
        Fragment form = activity.getSupportFragmentManager().findFragmentById(R.id.myfragment);
        assertTrue(form instanceof AddAndConfigurationParcel);
        ((EditText) activity.findViewById(R.id.tracking_code)).setText(CODE);
        ((EditText) activity.findViewById(R.id.name_tracking_parcel)).setText("Boots");
        // With no parcel waiting, the form is shown at once. Submitting it stores the parcel bound
        // to widget 8.
        activity.findViewById(R.id.main_ok).performClick();
        TestSupport.idle();

        assertEquals(8, App.getDatabase().getParcelByTracking(CODE).getWidgetId().intValue());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(8, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(activity.isFinishing());
        assertEquals("Boots", shown(8, R.id.widget_name));
        // The new parcel's status is fetched from the fake API, whose last event is arrived.
        assertEquals(PostItemStatus.arrived.getDescription(), shown(8, R.id.widget_status));
        // Adding the parcel schedules exactly one repeating alarm for it.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void configurationWithoutAnIdClosesAndANewNumberOpensTheForm() {
        // Started without an app widget id, the configuration activity finishes at once.
        BelpostTrackerWidgetActivity plain = Robolectric.buildActivity(BelpostTrackerWidgetActivity.class).setup().get();
        assertTrue(plain.isFinishing());

        seed(CODE, "Boots", HOUR, -2, true);
        placeWidget(9);
        BelpostTrackerWidgetActivity activity = configure(9);
        // Item 0 chooses a new number even though a parcel is waiting, and it opens the form.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestSupport.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.myfragment)
                instanceof AddAndConfigurationParcel);
    }

    @Test
    public void theAlarmRedrawsTheWidgetAndATapOpensThatParcel() throws Exception {
        seed(CODE, "Boots", HOUR, 10, true);
        placeWidget(10);
        AlarmScheduler.setAlarm(ctx, App.getDatabase().getParcelByTracking(CODE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(HOUR, alarm.getIntervalMs());

        // Sends the alarm's PendingIntent as the system would when the interval elapses.
        alarm.operation.send();
        TestSupport.idle();
        // A broadcast without an action, such as an explicit intent, changes nothing.
        receive(null, 10);

        assertEquals("Boots", shown(10, R.id.widget_name));
        assertEquals(PostItemStatus.arrived.getDescription(), shown(10, R.id.widget_status));
        assertEquals(arrivedDate(), shown(10, R.id.widget_date));
        // The click on the root view starts an activity, which openedParcel checks is the status
        // screen for CODE.
        widgets.getViewFor(10).findViewById(R.id.widget_root).performClick();
        assertEquals(CODE, openedParcel(shadowOf(ctx).getNextStartedActivity()));
    }

    @Test
    public void theWidgetsUpdateNotifiesAndTheNotificationsTapOpensThatParcel() throws Exception {
        seed(CODE, "Boots", HOUR, 13, true);
        placeWidget(13);
        // An update broadcast for a bound widget refreshes it and posts exactly one notification.
        receive(AppWidgetManager.ACTION_APPWIDGET_UPDATE, 13);

        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        // Sending the notification's content intent starts the same parcel screen as a widget tap.
        posted.get(0).contentIntent.send();
        assertEquals(CODE, openedParcel(shadowOf(ctx).getNextStartedActivity()));
    }

    @Test
    public void bootRestoresAlarmsOfActiveParcelsAndRedrawsBoundWidgets() {
        seed(CODE, "Boots", HOUR, 11, true);
        // Period -2 means never; like the inactive parcel below, it gets no alarm on boot.
        seed("RB123456789CN", "Never", -2, -2, true);
        seed("RC123456789CN", "Delivered", HOUR, -2, false);
        placeWidget(11);

        receive(Intent.ACTION_BOOT_COMPLETED, 0);

        // Only the active parcel with a real period is rescheduled, so one alarm remains.
        assertEquals(1, alarms.getScheduledAlarms().size());
        Intent fires = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        // The alarm's intent identifies its parcel by the last segment of its data URI.
        assertEquals(CODE, fires.getData().getLastPathSegment());
        assertEquals("Boots", shown(11, R.id.widget_name));
        assertEquals(PostItemStatus.arrived.getDescription(), shown(11, R.id.widget_status));
    }

    @Test
    public void deletingAWidgetUnbindsItsParcelAndKeepsIt() {
        seed(CODE, "Boots", HOUR, 12, true);
        placeWidget(12);

        // A widget whose configuration was left has no parcel; its deletion touches none.
        receive(AppWidgetManager.ACTION_APPWIDGET_DELETED, 99);
        // Widget 12's parcel stays bound after the unrelated deletion.
        assertEquals(12, App.getDatabase().getParcelByTracking(CODE).getWidgetId().intValue());
        receive(AppWidgetManager.ACTION_APPWIDGET_DELETED, 12);

        TrackedParcel parcel = App.getDatabase().getParcelByTracking(CODE);
        // Deletion resets the widget id to -2 but keeps the parcel and its name, so it can be
        // picked for a later widget.
        assertEquals(-2, parcel.getWidgetId().intValue());
        assertEquals("Boots", parcel.getParcelName());
        assertEquals(1, App.getDatabase().getParcelsWithoutWidget().size());
    }

    @Test
    public void aNeverPeriodSetsNoAlarm() {
        seed("RB123456789CN", "Never", -2, -2, true);
        AlarmScheduler.setAlarm(ctx, App.getDatabase().getParcelByTracking("RB123456789CN"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
