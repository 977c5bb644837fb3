package me.empirical.android.widget.belposttracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.ParcelInfo;
import me.empirical.android.widget.belposttracker.beans.ParcelStatus;
import me.empirical.android.widget.belposttracker.logic.PostItemStatus;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;
import me.empirical.android.widget.belposttracker.utils.ParcelPreferences;
import unnamed.R;

/** One parcel's events, in the design the KEY_LIGHT_DESIGN preference picks. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class StatusesScreenTest {

    static final String BOX = ParcelListTest.BOX, LETTER = ParcelListTest.LETTER;

    @ParameterizedRobolectricTestRunner.Parameters(name = "light design {0}")
    public static List<Object[]> designs() {
        return ParcelListTest.designs();
    }

    private final boolean light;
    private final Context context = RuntimeEnvironment.getApplication();
    private BelpostTrackerMainActivity activity;

    public StatusesScreenTest(boolean light) {
        this.light = light;
    }

    @Before
    public void setUp() throws Exception {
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
    private void openFromList(int row) {
        activity = ParcelListTest.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        listRow(row).findViewById(R.id.innerClickableItem).performClick();
        TestSupport.idle();
    }

    private View listRow(int position) {
        return ParcelListTest.row(activity, R.id.recycle_view_list_parcels, position);
    }

    private View row(int position) {
        return ParcelListTest.row(activity, R.id.statuses_list_view, position);
    }

    /** The event texts shown, top to bottom. */
    private List<String> events() {
        List<String> events = new ArrayList<>();
        for (int i = 0; i < ((RecyclerView) row(-1)).getAdapter().getItemCount(); i++) {
            events.add(light ? ParcelListTest.text(row(i), R.id.eventStatus).split("\n")[1] : ParcelListTest.text(row(i), R.id.card_statuses_inner_event));
        }
        return events;
    }

    private boolean highlighted(int position) {
        return ParcelListTest.background(row(position).findViewById(R.id.innerClickableItem))
                == activity.getResources().getColor(R.color.new_status_color);
    }

    private boolean offered(int id) {
        TestSupport.idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id).isVisible();
    }

    private void choose(int id) {
        shadowOf(activity).clickMenuItem(id);
        TestSupport.idle();
    }

    @Test
    public void aRowOpensTheEventsNewestFirst() {
        openFromList(1);
        assertEquals("Box", activity.getSupportActionBar().getTitle());
        assertEquals(BOX, activity.getSupportActionBar().getSubtitle());
        assertEquals(Arrays.asList("Event 2", "Event 1", "Event 0"), events());
    }

    @Test
    public void unreadEventsAreHighlightedAndATapMarksOneRead() {
        openFromList(1);
        assertEquals(Arrays.asList(true, true, false), Arrays.asList(highlighted(0), highlighted(1), highlighted(2)));
        row(0).findViewById(R.id.innerClickableItem).performClick();
        assertFalse(highlighted(0));
        assertTrue(highlighted(1));
        assertEquals(1, App.getDatabase().countNewStatuses(BOX));
    }

    @Test
    public void markAllReadClearsEveryHighlightAndTheListFollows() {
        openFromList(1);
        assertTrue(offered(R.id.markAllReadMenu));
        choose(R.id.markAllReadMenu);
        assertEquals(0, App.getDatabase().countNewStatuses(BOX));
        assertEquals(Arrays.asList(false, false, false), Arrays.asList(highlighted(0), highlighted(1), highlighted(2)));
        assertFalse(offered(R.id.markAllReadMenu));
        activity.onBackPressed();
        TestSupport.idle();
        if (light) {
            assertEquals(0, ParcelListTest.background(listRow(1).findViewById(R.id.innerClickableItem)));
        } else {
            assertEquals(View.GONE, listRow(1).findViewById(R.id.main_item_frame_new_status).getVisibility());
        }
    }

    @Test
    public void faveAndDeliveredActionsSwitchAndOnlyTheOneThatAppliesIsOffered() {
        openFromList(1);
        assertEquals(Arrays.asList(true, false, true, false), Arrays.asList(offered(R.id.faveButtonMenu),
                offered(R.id.unfaveButtonMenu), offered(R.id.makeDelivered), offered(R.id.makeUnDelivered)));
        choose(R.id.faveButtonMenu);
        assertFalse(App.getDatabase().getParcelByTracking(BOX).isMarked());
        choose(R.id.makeDelivered);
        assertFalse(App.getDatabase().getParcelByTracking(BOX).isActive());
        assertEquals(Arrays.asList(false, true, false, true), Arrays.asList(offered(R.id.faveButtonMenu),
                offered(R.id.unfaveButtonMenu), offered(R.id.makeDelivered), offered(R.id.makeUnDelivered)));
        choose(R.id.unfaveButtonMenu);
        choose(R.id.makeUnDelivered);
        assertTrue(App.getDatabase().getParcelByTracking(BOX).isMarked());
        assertTrue(App.getDatabase().getParcelByTracking(BOX).isActive());
    }

    @Test
    public void copyPutsTheNumberOnTheClipboard() {
        openFromList(1);
        choose(R.id.copyTrackingNumber);
        ParcelListTest.assertCopied(BOX);
    }

    @Test
    public void deleteAsksThenGoesBackToTheListWithoutTheParcel() {
        openFromList(1);
        choose(R.id.removeParcelMenu);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete the parcel Box (" + BOX + ")?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(null, App.getDatabase().getParcelByTracking(BOX).getTrackingCode());
        assertEquals(1, ((RecyclerView) listRow(-1)).getAdapter().getItemCount());
    }

    @Test
    public void settingsOpensTheFilledForm() {
        openFromList(1);
        choose(R.id.action_settings);
        ParcelListTest.assertFormShows(activity, BOX, "Box");
    }

    @Test
    public void withoutEventsItSaysNothingFoundThenRefreshFetchesThem() {
        openFromList(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.refreshNothing).getVisibility());
        assertEquals(activity.getString(R.string.statusNotFound), ParcelListTest.text(activity.findViewById(android.R.id.content), R.id.nothingfoundtextview));
        choose(R.id.refresh);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.refresh).getVisibility());
        assertEquals(Arrays.asList(PostItemStatus.arrived.getDescription(), PostItemStatus.accepted_by_custom.getDescription()), events());
    }

    @Test
    public void aParcelStillLoadingSaysLoading() {
        ParcelPreferences.saveParcelInfo(new ParcelInfo(ParcelStatus.LOADING, "", new Date(0), 0), context, LETTER);
        openFromList(0);
        assertEquals(activity.getString(R.string.statusLoading), ParcelListTest.text(activity.findViewById(android.R.id.content), R.id.nothingfoundtextview));
    }
}
