/*
 * Runs each test twice through the parameterized runner, once per design, over the same four
 * seeded parcels, checking rows, the star toggle and the row popup's mark-read, copy, edit and
 * delete. Its static helpers are also used by ParcelListActionsTest and StatusesMenuTest. Setup
 * order matters: prepare resets static state and starts the server, seed then writes the parcels
 * into App's database and preferences, and only then start launches the activity, so its first
 * load reads them. Rows are read after forcing a measure and layout of the RecyclerView at 1080 by
 * 1920 pixels.
 */
package me.empirical.android.widget.belposttracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.ParcelInfo;
import me.empirical.android.widget.belposttracker.beans.ParcelStatus;
import me.empirical.android.widget.belposttracker.beans.TrackedParcel;
import me.empirical.android.widget.belposttracker.beans.TrackingEvent;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;
import me.empirical.android.widget.belposttracker.ui.fragments.AddAndConfigurationParcel;
import me.empirical.android.widget.belposttracker.utils.AlarmScheduler;
import me.empirical.android.widget.belposttracker.utils.DateFormatter;
import me.empirical.android.widget.belposttracker.utils.ParcelPreferences;
import unnamed.R;

/**
 * The main screen's parcel list, in the design the KEY_LIGHT_DESIGN preference picks: the jobs each
 * design's own adapter does (rows, star, popup menu). Jobs both designs share are in ParcelListActionsTest.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ParcelListTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000.
     */
    static final long DAY = 86400000L;
    /**
     * By their digits the codes order Card, Letter, Box, Book, the order the tracking-number sort
     * checks.
     */
    static final String BOX = "RA000000003CN", BOOK = "RA000000004CN", CARD = "RA000000001CN", LETTER = "RA000000002CN";

    /**
     * {0} puts the design flag into each test's display name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "light design {0}")
    public static List<Object[]> designs() {
        // Each array is one constructor call: false the default design, true the light one.
        return Arrays.asList(new Object[]{false}, new Object[]{true});
    }

    private final boolean light;
    private final Context context = RuntimeEnvironment.getApplication();
    private BelpostTrackerMainActivity activity;
    /**
     * Kept so the rows test can format the expected date of Box's newest event.
     */
    private long boxLastEvent;

    public ParcelListTest(boolean light) {
        this.light = light;
    }

    @Before
    public void setUp() throws Exception {
        // Read once, so boxLastEvent and the seeded event time are the same millisecond.
        long now = System.currentTimeMillis();
        boxLastEvent = now - DAY;
        activity = startWithParcels(light, now);
    }

    /** The main screen in this design, opened from the launcher over four parcels; Box's last event was a day before now. */
    static BelpostTrackerMainActivity startWithParcels(boolean light, long now) throws Exception {
        // The server's histories file is written as an empty JSON object.
        prepare(light, "{}");
        // Box: marked, 40 days on the way, two unread events. Card: delivered, one unread. Letter: nothing yet.
        seed(BOX, "Box", true, true, ParcelStatus.NOT_SPECIFIED, 2, now - 40 * DAY, now - 3 * DAY, now - DAY);
        // Book: active, not marked, two events both read; its first event 5 days back gives the
        // "5" days shown.
        seed(BOOK, "Book", true, false, ParcelStatus.NOT_SPECIFIED, 0, now - 5 * DAY, now - 4 * DAY);
        // Inactive, so Card appears only in the all, new and delivered sections.
        seed(CARD, "Card", false, false, ParcelStatus.DELIVERED, 1, now - 20 * DAY);
        // No status and no events: no ParcelInfo is saved, so the row shows "Loading…" and "?".
        seed(LETTER, "Letter", true, false, null, 0);
        Context context = RuntimeEnvironment.getApplication();
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    @After
    public void tearDown() {
        TestSupport.stopApi();
    }

    /** A fresh app with the API stand-in, the first-run questions answered and the design chosen. */
    static void prepare(boolean light, String histories) throws Exception {
        // freshProcess must come before anything reads App's database through the adapters' and
        // fragments' static fields.
        TestSupport.freshProcess();
        // startApi also points tracker.api at the server and makes AsyncTasks run at once on this
        // thread.
        TestSupport.startApi(histories);
        // commit writes synchronously, so the activity sees these values as soon as it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("KEY_LIGHT_DESIGN_ASK_DIALOG", true).putBoolean("KEY_THEME_ASK_DIALOG", true)
                .putBoolean("KEY_LIGHT_DESIGN", light).commit();
    }

    static BelpostTrackerMainActivity start(Intent intent) {
        // setup runs create, start and resume; idle then runs the posted task results and fragment
        // transactions.
        BelpostTrackerMainActivity activity = Robolectric.buildActivity(BelpostTrackerMainActivity.class, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    /** A parcel as the add form and the update task leave it: record, name, events, last state. */
    static void seed(String code, String name, boolean active, boolean marked, ParcelStatus status, int unread, long... eventTimes) {
        Context context = RuntimeEnvironment.getApplication();
        App.getDatabase().addParcel(new TrackedParcel().setTrackingCode(code).setParcelName(name)
                .setUpdateTime(-2).setWidgetId(-2).setActive(active).setMarked(marked));
        // The name is also kept in preferences, which the delete test checks is removed.
        ParcelPreferences.saveParcelName(context, code, name);
        // Event i gets "Event i" and "City i", e.g. Box's third event shows as "Event 2. City 2".
        for (int i = 0; i < eventTimes.length; i++) {
            TrackingEvent event = new TrackingEvent(new Date(eventTimes[i]), "Event " + i, "City " + i);
            App.getDatabase().addStatusRow(event, code);
            // Only the first length − unread events are marked read; e.g. Box with three events
            // and unread 2 marks only event 0, leaving a badge of "2".
            if (i < eventTimes.length - unread) {
                App.getDatabase().markStatusRead(event, code);
            }
        }
        // The saved status takes its place and date from the last event, so a non-null status
        // needs at least one event time or the index is −1 and throws.
        if (status != null) {
            long last = eventTimes[eventTimes.length - 1];
            // E.g. Card: DELIVERED with "City 0", shown as "Delivered. City 0".
            ParcelPreferences.saveParcelInfo(new ParcelInfo(status, "City " + (eventTimes.length - 1), new Date(last), 0), context, code);
        }
    }

    /** The row at this position of the RecyclerView with this id, laid out as on a phone screen. */
    static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // Rows are bound only after a layout pass; without it findViewHolderForAdapterPosition
        // finds no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // A negative position returns the list itself, used to read the adapter's item count.
        return position < 0 ? list : list.findViewHolderForAdapterPosition(position).itemView;
    }

    private View row(int position) {
        return row(activity, R.id.recycle_view_list_parcels, position);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int background(View view) {
        // The cast holds only for views with a solid colour background.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** The parcel names the list shows, top to bottom. */
    static List<String> names(Activity activity, boolean light) {
        List<String> names = new ArrayList<>();
        // The count is read on each pass, and each row() call measures and lays out the list
        // again.
        for (int i = 0; i < ((RecyclerView) row(activity, R.id.recycle_view_list_parcels, -1)).getAdapter().getItemCount(); i++) {
            View row = row(activity, R.id.recycle_view_list_parcels, i);
            // The light design shows "name (code)" in one view; splitting at " (" keeps the name,
            // e.g. "Box".
            names.add(light ? text(row, R.id.namePlusNumber).split(" \\(")[0] : text(row, R.id.main_item_title_name));
        }
        return names;
    }

    /** Opens the drawer, taps a section and lets the drawer close, as a user would. */
    static void openSection(Activity activity, int position) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ListView sections = activity.findViewById(R.id.left_drawer);
        // false skips the animation, so the drawer state changes at once.
        drawer.openDrawer(GravityCompat.START, false);
        TestSupport.idle();
        // Passes the adapter's item id, as a real tap on that row would.
        sections.performItemClick(sections.getChildAt(position), position, sections.getItemIdAtPosition(position));
        drawer.closeDrawer(GravityCompat.START, false);
        // Idling after closing lets the section's reload run before callers read rows.
        TestSupport.idle();
    }

    /** Taps the row's overflow button, then the popup entry titled choice (if any); gives the entries. */
    private List<String> popup(int position, String choice) {
        row(position).findViewById(R.id.main_item_overflow_button).performClick();
        // Robolectric keeps the latest popup window; its content is a ListView whose items are the
        // MenuItems.
        ListView entries = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            titles.add(((MenuItem) entries.getAdapter().getItem(i)).getTitle().toString());
        }
        // A null or absent choice only lists the entries, with no tap.
        if (titles.contains(choice)) {
            entries.performItemClick(null, titles.indexOf(choice), 0);
        }
        TestSupport.idle();
        return titles;
    }

    private static int drawable(View row, int id) {
        // getCreatedFromResId gives the resource the drawable was loaded from, compared with
        // R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rowsShowNameNumberDateStatusDaysAndBadges() {
        // In the all section the rows are Letter, Card, Book, Box at positions 0 to 3.
        openSection(activity, 1);
        View letter = row(0), card = row(1), book = row(2), box = row(3);
        int status = light ? R.id.eventStatusPlusPlace : R.id.main_item_event;
        int days = light ? R.id.daysAfterAccept : R.id.main_item_days_after_accept;
        // Letter has no saved state; Card's text comes from its DELIVERED ParcelInfo; Box shows
        // its newest event and place.
        assertEquals(Arrays.asList("Loading…", "Delivered. City 0", "Event 2. City 2"),
                Arrays.asList(text(letter, status), text(card, status), text(box, status)));
        // Letter has no events ("?"), Card is delivered (""), Book and Box count days since their
        // first events, 5 and 40.
        assertEquals(Arrays.asList("?", "", "5", "40"), Arrays.asList(text(letter, days), text(card, days), text(book, days), text(box, days)));
        // Book's (5 days) and Box's (40 days) text colours, compared per design below.
        List<Integer> colors = Arrays.asList(((TextView) book.findViewById(days)).getCurrentTextColor(), ((TextView) box.findViewById(days)).getCurrentTextColor());
        String date = DateFormatter.formatDate(new Date(boxLastEvent));
        if (light) {
            // The light design joins name and code in one view, with the date in its own.
            assertEquals("Box (" + BOX + ") " + date, text(box, R.id.namePlusNumber) + text(box, R.id.eventDate));
            assertEquals(Arrays.asList(color(R.color.drawer_text), color(R.color.color_yelow_dark)), colors);
            // A delivered parcel's circle shows the delivered image instead of a day count.
            assertEquals(R.drawable.delivered_item_small, drawable(card, R.id.daysCircle));
            // Box, with unread events, gets new_status_color behind its circle; Book, with none,
            // gets drawer_background.
            assertEquals(Arrays.asList(color(R.color.new_status_color), color(R.color.drawer_background)),
                    Arrays.asList(((GradientDrawable) box.findViewById(R.id.daysCircle).getBackground()).getColor().getDefaultColor(),
                            ((GradientDrawable) book.findViewById(R.id.daysCircle).getBackground()).getColor().getDefaultColor()));
            // The whole inner row is tinted only while a parcel has unread events.
            assertEquals(Arrays.asList(color(R.color.new_status_color), Color.TRANSPARENT),
                    Arrays.asList(background(box.findViewById(R.id.innerClickableItem)), background(book.findViewById(R.id.innerClickableItem))));
        } else {
            assertEquals("Box " + BOX + " " + date, text(box, R.id.main_item_title_name) + " " + text(box, R.id.main_item_number)
                    + " " + text(box, R.id.main_item_status_time));
            assertEquals(Arrays.asList(Color.WHITE, Color.YELLOW), colors);
            assertEquals(R.drawable.delivered_item, drawable(card, R.id.main_item_truck_image));
            // Box's two unread events.
            assertEquals("2", text(box, R.id.main_item_count_new_statuses));
            // Book has no unread events, so its badge frame is hidden.
            assertEquals(View.GONE, book.findViewById(R.id.main_item_frame_new_status).getVisibility());
        }
        if (light) {
            // A search binds rows again: Box, in transit, where Card was, then Card, delivered, where
            // Letter was; each shows only its own circle or badge.
            SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
            search.setQuery("bo", false);
            // "bo" leaves Book and Box, so Box is now row 1, and as it is not delivered its circle
            // must carry no image.
            assertEquals(null, ((ImageView) row(1).findViewById(R.id.daysCircle)).getDrawable());
            search.setQuery("ca", false);
            // "ca" leaves only Card, at row 0, and as it is delivered its circle must carry no
            // background.
            assertEquals(null, row(0).findViewById(R.id.daysCircle).getBackground());
        }
    }

    private int color(int id) {
        // Resolves a colour resource to the ARGB value the views report.
        return activity.getResources().getColor(id);
    }

    @Test
    public void starTogglesMarkedAndTheMarkedSectionFollows() {
        // Each design uses its own star drawable.
        int star = light ? R.drawable.star_icon_on_small : R.drawable.star_icon_on;
        // The start section is active (Letter, Book, Box), so row 1 is Book.
        row(1).findViewById(R.id.main_item_marked).performClick();
        assertTrue(App.getDatabase().getParcelByTracking(BOOK).isMarked());
        // The row is fetched again, as the click binds it afresh.
        assertEquals(star, drawable(row(1), R.id.main_item_marked));
        // The marked section now holds Book, first, and Box.
        openSection(activity, 2);
        assertEquals(Arrays.asList("Book", "Box"), names(activity, light));
        // In the marked section row 0 is Book; this click unmarks it.
        row(0).findViewById(R.id.main_item_marked).performClick();
        assertFalse(App.getDatabase().getParcelByTracking(BOOK).isMarked());
        // Reopening reloads the section from the database.
        openSection(activity, 2);
        assertEquals(Arrays.asList("Box"), names(activity, light));
    }

    @Test
    public void markReadIsOfferedOnlyWhileUnreadAndClearsTheCount() {
        // Row 2 of the active section is Box, the only one there with unread events, so "Mark as
        // read" leads the menu and is tapped.
        assertEquals(Arrays.asList("Mark as read", "Copy tracking number", "Edit parcel", "Delete parcel"), popup(2, "Mark as read"));
        assertEquals(0, App.getDatabase().countNewStatuses(BOX));
        if (light) {
            assertEquals(Color.TRANSPARENT, background(row(2).findViewById(R.id.innerClickableItem)));
        } else {
            assertEquals(View.GONE, row(2).findViewById(R.id.main_item_frame_new_status).getVisibility());
        }
        // With no unread events left, "Mark as read" is no longer offered.
        assertEquals(Arrays.asList("Copy tracking number", "Edit parcel", "Delete parcel"), popup(2, null));
    }

    @Test
    public void copyPutsTheNumberOnTheClipboard() {
        // Row 1 of the active section is Book.
        popup(1, "Copy tracking number");
        assertCopied(BOOK);
    }

    static void assertCopied(String code) {
        Context context = RuntimeEnvironment.getApplication();
        // The copied code is the clip's first item; a toast confirms the copy.
        assertEquals(code, ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        assertEquals(context.getString(R.string.clipboad_coppied_label), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void configureOpensTheFilledForm() {
        popup(1, "Edit parcel");
        assertFormShows(activity, BOOK, "Book");
    }

    static void assertFormShows(Activity activity, String code, String name) {
        // The edit form must fill the main fragment slot, with code and name filled in.
        assertTrue(((BelpostTrackerMainActivity) activity).getSupportFragmentManager().findFragmentById(R.id.myfragment) instanceof AddAndConfigurationParcel);
        assertEquals(code + " " + name, text(activity.findViewById(android.R.id.content), R.id.tracking_code)
                + " " + text(activity.findViewById(android.R.id.content), R.id.name_tracking_parcel));
    }

    @Test
    public void deleteAsksThenRemovesTheParcelEverywhere() {
        // Schedules Book's update alarm (3600000 ms, one hour), so the delete can be checked to
        // cancel it.
        AlarmScheduler.setAlarm(context, App.getDatabase().getParcelByTracking(BOOK).setUpdateTime(3600000));
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        popup(1, "Delete parcel");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete the parcel Book (" + BOOK + ")?", shadowOf(confirm).getMessage().toString());
        // Declining leaves the list as it was.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertEquals(Arrays.asList("Letter", "Book", "Box"), names(activity, light));

        popup(1, "Delete parcel");
        // The server's log goes to System.out, so it is captured here; finally restores the stream
        // even if the click throws.
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(served, true));
        try {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.idle();
        } finally {
            System.setOut(out);
        }
        assertEquals(Arrays.asList("Letter", "Box"), names(activity, light));
        // A deleted parcel's lookup gives an object whose tracking code is null.
        assertEquals(null, App.getDatabase().getParcelByTracking(BOOK).getTrackingCode());
        assertTrue(App.getDatabase().getStatusesByTracking(BOOK).isEmpty());
        // The name saved in preferences by seed must be gone.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains("me.empirical.android.widget.belposttracker.NAME_TRACKING_PARCEL_" + BOOK));
        // The alarm scheduled at the start must be cancelled.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        // The server must have logged a delete for Book answered with 204; the output is the
        // failure message.
        assertTrue(served.toString(), served.toString().contains("items delete " + BOOK + " -> 204"));
    }
}
