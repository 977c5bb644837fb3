/*
 * Opens one parcel's events screen from the main list with StatusesScreenTest.openFromList, then
 * drives its toolbar menu through Robolectric's clickMenuItem and checks the database, which menu
 * items are visible, the clipboard, the delete dialog, the settings form and the empty view with
 * refresh. setUp only prepares the process and server in the default design; each test opens its
 * own parcel, position 1 for the tests that check BOX and 0 for the ones that check LETTER.
 * offered() idles first, so visibility is read after any posted menu update.
 */
package me.empirical.android.widget.belposttracker;

import static me.empirical.android.widget.belposttracker.StatusesScreenTest.BOX;
import static me.empirical.android.widget.belposttracker.StatusesScreenTest.LETTER;
import static me.empirical.android.widget.belposttracker.StatusesScreenTest.highlighted;
import static me.empirical.android.widget.belposttracker.StatusesScreenTest.openFromList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.ParcelInfo;
import me.empirical.android.widget.belposttracker.beans.ParcelStatus;
import me.empirical.android.widget.belposttracker.logic.PostItemStatus;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;
import me.empirical.android.widget.belposttracker.utils.ParcelPreferences;
import unnamed.R;

/**
 * One parcel's events screen: its menu actions and empty view are StatusesFragment's own code in
 * both designs, so they run once, in the default design.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusesMenuTest {

    /**
     * Set by each test when it opens the events screen.
     */
    private BelpostTrackerMainActivity activity;

    @Before
    public void setUp() throws Exception {
        // No activity yet; each test opens one through the list.
        StatusesScreenTest.prepare(false);
    }

    @After
    public void tearDown() {
        TestSupport.stopApi();
    }

    private View listRow(int position) {
        // A row of the main list, read after going back.
        return ParcelListTest.row(activity, R.id.recycle_view_list_parcels, position);
    }

    private boolean offered(int id) {
        TestSupport.idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id).isVisible();
    }

    private void choose(int id) {
        // clickMenuItem calls the item's handler directly, without showing the menu.
        shadowOf(activity).clickMenuItem(id);
        TestSupport.idle();
    }

    @Test
    public void markAllReadClearsEveryHighlightAndTheListFollows() {
        activity = openFromList(1);
        // Box has unread events, so the action is offered.
        assertTrue(offered(R.id.markAllReadMenu));
        choose(R.id.markAllReadMenu);
        assertEquals(0, App.getDatabase().countNewStatuses(BOX));
        assertEquals(Arrays.asList(false, false, false), Arrays.asList(highlighted(activity, 0), highlighted(activity, 1), highlighted(activity, 2)));
        // Once nothing is unread, the action is hidden.
        assertFalse(offered(R.id.markAllReadMenu));
        activity.onBackPressed();
        TestSupport.idle();
        // Back on the list, Box's row 1 has lost its new-status badge.
        assertEquals(View.GONE, listRow(1).findViewById(R.id.main_item_frame_new_status).getVisibility());
    }

    @Test
    public void faveAndDeliveredActionsSwitchAndOnlyTheOneThatAppliesIsOffered() {
        activity = openFromList(1);
        // Box starts marked and active, so faveButtonMenu and makeDelivered show and their
        // opposites do not.
        assertEquals(Arrays.asList(true, false, true, false), Arrays.asList(offered(R.id.faveButtonMenu),
                offered(R.id.unfaveButtonMenu), offered(R.id.makeDelivered), offered(R.id.makeUnDelivered)));
        choose(R.id.faveButtonMenu);
        assertFalse(App.getDatabase().getParcelByTracking(BOX).isMarked());
        choose(R.id.makeDelivered);
        assertFalse(App.getDatabase().getParcelByTracking(BOX).isActive());
        // After both actions the visible pair swaps.
        assertEquals(Arrays.asList(false, true, false, true), Arrays.asList(offered(R.id.faveButtonMenu),
                offered(R.id.unfaveButtonMenu), offered(R.id.makeDelivered), offered(R.id.makeUnDelivered)));
        choose(R.id.unfaveButtonMenu);
        choose(R.id.makeUnDelivered);
        // The opposite actions restore both flags.
        assertTrue(App.getDatabase().getParcelByTracking(BOX).isMarked());
        assertTrue(App.getDatabase().getParcelByTracking(BOX).isActive());
    }

    @Test
    public void copyPutsTheNumberOnTheClipboard() {
        activity = openFromList(1);
        choose(R.id.copyTrackingNumber);
        ParcelListTest.assertCopied(BOX);
    }

    @Test
    public void deleteAsksThenGoesBackToTheListWithoutTheParcel() {
        activity = openFromList(1);
        choose(R.id.removeParcelMenu);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message names the parcel and its code.
        assertEquals("Delete the parcel Box (" + BOX + ")?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(null, App.getDatabase().getParcelByTracking(BOX).getTrackingCode());
        // Back on the list, which has one row left.
        assertEquals(1, ((RecyclerView) listRow(-1)).getAdapter().getItemCount());
    }

    @Test
    public void settingsOpensTheFilledForm() {
        activity = openFromList(1);
        // Settings opens the same prefilled form as the list's edit entry.
        choose(R.id.action_settings);
        ParcelListTest.assertFormShows(activity, BOX, "Box");
    }

    @Test
    public void withoutEventsItSaysNothingFoundThenRefreshFetchesThem() throws Exception {
        activity = openFromList(0);
        // LETTER has no events, so the empty view shows statusNotFound.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.refreshNothing).getVisibility());
        assertEquals(activity.getString(R.string.statusNotFound), ParcelListTest.text(activity.findViewById(android.R.id.content), R.id.nothingfoundtextview));
        choose(R.id.refresh);
        // After the fetch the list layout is shown in place of the empty view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.refresh).getVisibility());
        assertEquals(Arrays.asList(PostItemStatus.arrived.getDescription(), PostItemStatus.accepted_by_custom.getDescription()),
                StatusesScreenTest.events(activity, false));
        // The list that events made visible refreshes on a pull too.
        TestSupport.writeHistories("{\"" + LETTER + "\":[" + TestSupport.event("accepted_by_custom", "Moscow 101000", "2024-03-01T08:15:00")
                + "," + TestSupport.event("arrived", "Kazan 420000", "2024-03-05T10:00:00")
                + "," + TestSupport.event("additional_storing", "Kazan 420000", "2024-03-06T10:00:00") + "]}");
        // The histories file now has three events for LETTER, which a pull must fetch.
        pull(R.id.refresh);
        assertEquals(3, StatusesScreenTest.events(activity, false).size());
    }

    /** What a pull on this refresh layout does when it is let go. */
    private void pull(int id) throws Exception {
        // The listener is read through reflection, by its private field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(id))).onRefresh();
        // Lets the fetch's result reach the list before it is counted.
        TestSupport.idle();
    }

    @Test
    public void aParcelStillLoadingSaysLoading() {
        // A LOADING status saved for LETTER before opening makes the empty view say statusLoading
        // instead of statusNotFound.
        ParcelPreferences.saveParcelInfo(new ParcelInfo(ParcelStatus.LOADING, "", new Date(0), 0), RuntimeEnvironment.getApplication(), LETTER);
        activity = openFromList(0);
        assertEquals(activity.getString(R.string.statusLoading), ParcelListTest.text(activity.findViewById(android.R.id.content), R.id.nothingfoundtextview));
    }
}
