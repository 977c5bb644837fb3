/*
 * Drives the main activity under Robolectric to check the settings screen, the first-run and rate
 * dialogs, and several menu actions. Results are checked against shared preferences, the app
 * database and the shadow notification and package managers. Each test starts with
 * TestSupport.freshProcess and a local API that serves one event for CODE, and tearDown stops that
 * API again. Most tests launch through launchAgain to skip the first-run questions, then act
 * through menu items, preference rows and dialog buttons. TestSupport.idle is called after each
 * step, so queued work has run before anything is asserted.
 */
package me.empirical.android.widget.belposttracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.TrackedParcel;
import me.empirical.android.widget.belposttracker.logic.UpdateParcelTask;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;
import me.empirical.android.widget.belposttracker.ui.fragments.prefs.PreferenceListFragment;
import me.empirical.android.widget.belposttracker.utils.NotificationSettingsLoader;
import unnamed.ParcelListAdapter;
import unnamed.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndDialogsTest {

    private static final String CODE = "RA123456789CN";
    /**
     * Both are resolved when each test instance is created; the tests read the settings screen's
     * results straight from the default shared preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        TestSupport.startApi("{\"" + CODE + "\":["
                + TestSupport.event("accepted_by_custom", "Moscow 101000", "2024-03-01T08:15:00") + "]}");
    }

    @After
    public void tearDown() {
        TestSupport.stopApi();
        // The default night mode is a static, app-wide setting; the dark-theme test changes it, so
        // it is put back to following the system after every test.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** A user who has already answered the first-run questions. */
    private ActivityController<BelpostTrackerMainActivity> launchAgain() {
        // commit writes synchronously, so both ask flags are stored before the activity reads them
        // on launch; true for both means the first-run questions count as answered.
        prefs.edit().putBoolean("KEY_LIGHT_DESIGN_ASK_DIALOG", true).putBoolean("KEY_THEME_ASK_DIALOG", true).commit();
        return TestSupport.launch();
    }

    private static void click(AlertDialog dialog, int button) {
        // Idling after the click lets posted work, such as the next dialog or an activity
        // recreate, run before the caller looks for it.
        dialog.getButton(button).performClick();
        TestSupport.idle();
    }

    private static ListView openSettings(Activity activity) {
        // The settings fragment is found by its "configApp" tag; if that tag changes, the lookup
        // gives null and getListView throws.
        shadowOf(activity).clickMenuItem(R.id.openConfig);
        TestSupport.idle();
        return ((PreferenceListFragment) ((BelpostTrackerMainActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("configApp")).getListView();
    }

    private static void clickPreference(ListView list, String key) {
        // Rows are matched by preference key, not by position, and items that are not a Preference
        // are skipped; if no row has the key, an AssertionError naming the key fails the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // The view argument is null, so the click is resolved only from position i, which
                // also serves as the id.
                list.performItemClick(null, i, i);
                TestSupport.idle();
                return;
            }
        }
        throw new AssertionError(key);
    }

    private static void setTime(ListView list, String key, int hour, int minute) {
        clickPreference(list, key);
        // A time preference opens an AlertDialog whose view is a TimePicker; the hour and minute
        // are set on it before the positive button saves them.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker picker = (TimePicker) shadowOf(dialog).getView();
        picker.setHour(hour);
        picker.setMinute(minute);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** The alarm's update of the parcel, with the app in the background. */
    private List<Notification> updateInBackground(ActivityController<?> controller) {
        // The parcel with CODE is stored first, so the update task has a tracked parcel to update.
        App.getDatabase().addParcel(new TrackedParcel().setTrackingCode(CODE).setParcelName("Boots")
                .setUpdateTime(3600000).setWidgetId(-2));
        // The activity is paused before the task runs, then every notification posted so far is
        // returned from the shadow NotificationManager.
        controller.pause();
        new UpdateParcelTask().execute(app, CODE);
        TestSupport.idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void switchingNotificationsOffStopsTheNextStatusNotification() {
        ActivityController<BelpostTrackerMainActivity> controller = launchAgain();
        // The switch defaults to on, so one click turns it off; reading the preference with true
        // as the default makes a missing key fail the assertion.
        clickPreference(openSettings(controller.get()), "prefs_all_notification_switch");
        assertFalse(prefs.getBoolean("prefs_all_notification_switch", true));
        assertFalse(NotificationSettingsLoader.loadSettings(app).isNotificationsEnabled());
        assertTrue(updateInBackground(controller).isEmpty());
    }

    @Test
    public void silentHoursAroundNowKeepTheNotificationSilent() {
        ActivityController<BelpostTrackerMainActivity> controller = launchAgain();
        ListView list = openSettings(controller.get());
        clickPreference(list, "prefs_silent_hours_notification_switch");
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        // The window runs from the hour before now to the hour after, wrapped by % 24. At 00:xx
        // the start is (0+23)%24 = 23 and the end is 1. Minutes 5 and 30 show that minutes are
        // kept.
        setTime(list, "prefs_silent_hours_from", (hour + 23) % 24, 5);
        setTime(list, "prefs_silent_hours_end", (hour + 1) % 24, 30);
        // The stored string has no padding on the hour, e.g. "9:05". The loader turns each time
        // into seconds from midnight: 23:05 gives 23*3600+300 = 83100, and 1:30 gives 3600+1800 =
        // 5400.
        assertEquals((hour + 23) % 24 + ":05", prefs.getString("prefs_silent_hours_from", null));
        assertEquals(((hour + 23) % 24) * 3600 + 300, NotificationSettingsLoader.loadSettings(app).getSilentHoursFrom());
        assertEquals(((hour + 1) % 24) * 3600 + 1800, NotificationSettingsLoader.loadSettings(app).getSilentHoursEnd());

        List<Notification> shown = updateInBackground(controller);
        // Inside silent hours exactly one notification is still posted, grouped under the tracking
        // code with GROUP_ALERT_SUMMARY, which keeps a grouped child notification from alerting on
        // its own.
        assertEquals(1, shown.size());
        assertEquals(Notification.GROUP_ALERT_SUMMARY, shown.get(0).getGroupAlertBehavior());
        assertEquals(CODE, shown.get(0).getGroup());
    }

    @Test
    public void choosingTheDarkThemeRecreatesTheScreenDark() {
        ActivityController<BelpostTrackerMainActivity> controller = launchAgain();
        BelpostTrackerMainActivity before = controller.get();
        clickPreference(openSettings(before), "KEY_THEME_TYPE");
        // Item 1 of the theme list is the choice stored as "DARK".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TestSupport.idle();
        assertEquals("DARK", prefs.getString("KEY_THEME_TYPE", null));
        // A different activity instance from the controller shows the screen was recreated;
        // color_theme_day being false shows that night resources are in use.
        assertTrue(before != controller.get());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertFalse(controller.get().getResources().getBoolean(R.bool.color_theme_day));
    }

    @Test
    public void firstRunWithOldLightAndNoButtonsGivesTheLightListWithoutFab() {
        ActivityController<BelpostTrackerMainActivity> controller = TestSupport.launch();
        // Each click is followed by idle, so the next first-run dialog has appeared and
        // getLatestAlertDialog returns a new dialog each time; the order of answers here leads to
        // the preferences checked below.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        AlertDialog theme = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.themeManualDialogMessage), shadowOf(theme).getMessage().toString());
        click(theme, DialogInterface.BUTTON_NEGATIVE);

        BelpostTrackerMainActivity activity = controller.get();
        assertTrue(prefs.getBoolean("KEY_LIGHT_DESIGN", false));
        assertFalse(prefs.getBoolean("KEY_FLOAT_BUTTONS", true));
        assertEquals("LIGHT", prefs.getString("KEY_THEME_TYPE", null));
        assertTrue(activity.getResources().getBoolean(R.bool.color_theme_day));
        // With floating buttons off, the fab is gone and adding a parcel is requested as a toolbar
        // action button instead.
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
        RecyclerView list = activity.findViewById(R.id.recycle_view_list_parcels);
        assertTrue(list.getAdapter() instanceof ParcelListAdapter);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(((MenuItemImpl) toolbar.getMenu().findItem(R.id.action_new_parcel)).requestsActionButton());

        // A relaunch once every question is answered must add no dialog, judged by the running
        // count of shown dialogs.
        int shown = ShadowDialog.getShownDialogs().size();
        TestSupport.launch();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aUserWhoSaysNoToTheLookIsAskedOnlyTheThemeNextTime() {
        TestSupport.launch();
        // Declining the first question ends that first run after one dialog. Removing only the
        // theme flag then makes the next launch ask just the theme question.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        prefs.edit().remove("KEY_THEME_ASK_DIALOG").commit();
        TestSupport.launch();
        assertEquals(app.getString(R.string.themeManualDialogMessage),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private void rateIsDue() {
        // The launch count is 9 with a threshold of 10, and the first-launch time is put 11 days
        // back (950400000 ms), so the next launch makes the prompt due; the key names are used
        // exactly as spelled.
        prefs.edit().putLong("belposttracker.ratedialog.launchCount", 9)
                .putLong("belposttracker.ratedialog.launchDay", System.currentTimeMillis() - 11L * 24 * 3600 * 1000)
                .putInt("belposttracker.ratedialog.launchToPromt", 10).commit();
    }

    private static void canOpen(String uri) {
        // Registers a viewer activity for a VIEW intent on uri. With checkActivities(true),
        // starting an intent that nothing resolves throws, so only the uris set up this way can be
        // opened.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "viewer";
        info.activityInfo.name = "Viewer";
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    @Test
    public void theRatePromptAfterTenLaunchesOpensTheMarket() {
        shadowOf(app).checkActivities(true);
        canOpen("market://details?id=" + app.getPackageName());
        rateIsDue();
        BelpostTrackerMainActivity activity = launchAgain().get();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.rateDialogTitle), shadowOf(rate).getTitle().toString());
        // The positive button opens the store page by its market uri and sets dontshowagain.
        click(rate, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(prefs.getBoolean("belposttracker.ratedialog.dontshowagain", false));
    }

    @Test
    public void laterStartsTheCountAgainAndNeverStopsThePrompt() {
        rateIsDue();
        launchAgain();
        // The neutral button resets the launch count to 0; putting the count back to 9 by itself
        // then brings no prompt on the next launch.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, prefs.getLong("belposttracker.ratedialog.launchCount", -1));
        int shown = ShadowDialog.getShownDialogs().size();
        prefs.edit().putLong("belposttracker.ratedialog.launchCount", 9).commit();
        TestSupport.launch();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        rateIsDue();
        TestSupport.launch();
        // The launch just before this showed the prompt again, so "later" does not stop it; the
        // negative button then sets dontshowagain.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs.getBoolean("belposttracker.ratedialog.dontshowagain", false));
        rateIsDue();
        TestSupport.launch();
        // The total is still shown + 1, the prompt from the earlier launch, so after the negative
        // answer a due launch shows nothing.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void contactUsMailsSupportAndRateFallsBackToTheWebPage() {
        BelpostTrackerMainActivity activity = launchAgain().get();
        shadowOf(activity).clickMenuItem(R.id.contactUs);
        // The mail intent arrives wrapped in a chooser. The address is the scheme-specific part
        // before '?'. The subject is read by putting the encoded query under a placeholder http
        // uri, because getQueryParameter throws on opaque uris such as mailto.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@tracker.example", mail.getData().getSchemeSpecificPart().split("\\?")[0]);
        assertEquals(app.getString(R.string.subjectEmail), Uri.parse("http://x/?"
                + mail.getData().getEncodedQuery()).getQueryParameter("subject"));

        shadowOf(app).checkActivities(true);
        // Only the web store page can resolve here, so with activity checks on, rating from the
        // menu has to open the web page.
        canOpen("https://play.google.com/store/apps/details?id=" + app.getPackageName());
        shadowOf(activity).clickMenuItem(R.id.rateApplication);
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aScannedCodeLandsInTheTrackingNumberField() {
        // The camera feature is reported present before launch. The scan intent is started for a
        // result and answered with SCAN_RESULT set to CODE, which must then fill the tracking code
        // field.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        BelpostTrackerMainActivity activity = launchAgain().get();
        shadowOf(activity).clickMenuItem(R.id.action_new_parcel);
        TestSupport.idle();
        shadowOf(activity).clickMenuItem(R.id.action_scan_code);
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", CODE));
        assertEquals(CODE, ((EditText) activity.findViewById(R.id.tracking_code)).getText().toString());
    }

    @Test
    public void adsNeverFillYetTheRefreshCounterCounts() {
        BelpostTrackerMainActivity activity = launchAgain().get();
        // The threshold is set to 1, then two drawer items are clicked; each click adds one to
        // adCount, giving 2.
        prefs.edit().putInt("postalservice.countToShowAd", 1).commit();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        TestSupport.idle();
        // Past the threshold with no ad loaded, nothing is shown and the count is not reset.
        assertEquals(2, prefs.getInt("postalservice.adCount", 0));
    }
}
