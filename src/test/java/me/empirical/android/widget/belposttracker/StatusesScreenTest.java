/*
 * Runs every test once per value from ParcelListTest.designs: the runner passes each value to the
 * constructor, and setUp hands it to prepare. The static helpers here are shared with
 * StatusesMenuTest. prepare seeds data and the API, and openFromList opens a parcel from the
 * launcher list. events and highlighted read the rows of the events list.
 */
package me.empirical.android.widget.belposttracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.ParcelStatus;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;
import unnamed.R;

/**
 * One parcel's events, in the design the KEY_LIGHT_DESIGN preference picks: the jobs each design's
 * own adapter does (rows, tap to mark read). The screen's menu and empty view are in StatusesMenuTest.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class StatusesScreenTest {

    /**
     * Taken from ParcelListTest, so this class, StatusesMenuTest and the list tests all use the
     * same two codes.
     */
    static final String BOX = ParcelListTest.BOX, LETTER = ParcelListTest.LETTER;

    /**
     * {0} is the boolean parameter, so the runs are labelled "light design true" and "light design
     * false".
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "light design {0}")
    public static List<Object[]> designs() {
        return ParcelListTest.designs();
    }

    private final boolean light;
    private BelpostTrackerMainActivity activity;

    public StatusesScreenTest(boolean light) {
        this.light = light;
    }

    @Before
    public void setUp() throws Exception {
        prepare(light);
    }

    /** Box and Letter in this design; the API stand-in has two events for Letter. */
    static void prepare(boolean light) throws Exception {
        // The server's JSON maps only Letter's code to two events; Box's events come only from the
        // seed below.
        ParcelListTest.prepare(light, "{\"" + LETTER + "\":[" + TestSupport.event("accepted_by_custom", "Moscow 101000", "2024-03-01T08:15:00")
                + "," + TestSupport.event("arrived", "Kazan 420000", "2024-03-05T10:00:00") + "]}");
        long now = System.currentTimeMillis();
        // Box: marked and active, events 0 (read), 1 and 2 (unread). Letter: nothing fetched yet.
        ParcelListTest.seed(BOX, "Box", true, true, ParcelStatus.NOT_SPECIFIED, 2, now - 40 * ParcelListTest.DAY, now - 3 * ParcelListTest.DAY, now);
        ParcelListTest.seed(LETTER, "Letter", true, false, null, 0);
    }

    @After
    public void tearDown() {
        TestSupport.stopApi();
    }

    /** Starts from the launcher and taps the parcel's row in the Active list (Letter, Box). */
    static BelpostTrackerMainActivity openFromList(int row) {
        Context context = RuntimeEnvironment.getApplication();
        BelpostTrackerMainActivity activity = ParcelListTest.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // The click goes to the row's innerClickableItem child; the row root itself is not
        // clicked.
        ParcelListTest.row(activity, R.id.recycle_view_list_parcels, row).findViewById(R.id.innerClickableItem).performClick();
        TestSupport.idle();
        return activity;
    }

    static View row(Activity activity, int position) {
        return ParcelListTest.row(activity, R.id.statuses_list_view, position);
    }

    /** The event texts shown, top to bottom. */
    static List<String> events(Activity activity, boolean light) {
        List<String> events = new ArrayList<>();
        // The count comes from the adapter of the list view that position -1 returns. In the light
        // design the event text is split on newlines and line index 1 is taken, so a one-line text
        // would throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < ((RecyclerView) row(activity, -1)).getAdapter().getItemCount(); i++) {
            events.add(light ? ParcelListTest.text(row(activity, i), R.id.eventStatus).split("\n")[1]
                    : ParcelListTest.text(row(activity, i), R.id.card_statuses_inner_event));
        }
        return events;
    }

    static boolean highlighted(Activity activity, int position) {
        // A row counts as highlighted when its clickable item's background equals
        // new_status_color; getColor(int) reads the colour without a theme.
        return ParcelListTest.background(row(activity, position).findViewById(R.id.innerClickableItem))
                == activity.getResources().getColor(R.color.new_status_color);
    }

    @Test
    public void aRowOpensTheEventsNewestFirst() {
        activity = openFromList(1);
        assertEquals("Box", activity.getSupportActionBar().getTitle());
        assertEquals(BOX, activity.getSupportActionBar().getSubtitle());
        assertEquals(Arrays.asList("Event 2", "Event 1", "Event 0"), events(activity, light));
    }

    @Test
    public void unreadEventsAreHighlightedAndATapMarksOneRead() {
        activity = openFromList(1);
        assertEquals(Arrays.asList(true, true, false), Arrays.asList(highlighted(activity, 0), highlighted(activity, 1), highlighted(activity, 2)));
        // The top row is event 2, which is unread; tapping it marks only that one read, so event 1
        // stays highlighted and the unread count drops from 2 to 1.
        row(activity, 0).findViewById(R.id.innerClickableItem).performClick();
        assertFalse(highlighted(activity, 0));
        assertTrue(highlighted(activity, 1));
        assertEquals(1, App.getDatabase().countNewStatuses(BOX));
    }
}
