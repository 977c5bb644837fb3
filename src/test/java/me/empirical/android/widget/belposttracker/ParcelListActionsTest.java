/*
 * Checks, under Robolectric, the main screen's drawer sections, its search filter and its sort
 * dialog over the four parcels that ParcelListTest.startWithParcels seeds. setUp starts a fresh
 * activity in the default design, and tearDown stops the local tracking server. names() reads the
 * row titles top to bottom. Each check first changes the screen (opening a section, typing a query
 * or picking a sort), then lets the main looper run before it compares names, subtitle or
 * highlight.
 */
package me.empirical.android.widget.belposttracker;

import static me.empirical.android.widget.belposttracker.ParcelListTest.background;
import static me.empirical.android.widget.belposttracker.ParcelListTest.openSection;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.empirical.android.widget.belposttracker.beans.Parcel;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;
import unnamed.MainSortType;
import unnamed.R;

/**
 * The main screen's sections, search and sort: ParcelLoadTask, the fragment and the shared adapter
 * base do these for both designs alike, so they run once, in the default design.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelListActionsTest {

    private BelpostTrackerMainActivity activity;

    @Before
    public void setUp() throws Exception {
        // false picks the default design; the expected orders below rest on event times seeded
        // relative to this one "now".
        activity = ParcelListTest.startWithParcels(false, System.currentTimeMillis());
    }

    @After
    public void tearDown() {
        // stopApi also clears the tracker.api property, so the next test's server starts from
        // nothing.
        TestSupport.stopApi();
    }

    private List<String> names() {
        // With light false the name comes from main_item_title_name, with no need to split the
        // light design's "name (code)" text.
        return ParcelListTest.names(activity, false);
    }

    @Test
    public void eachSectionShowsItsParcels() {
        // Indexed by drawer position, e.g. 2 (marked) holds only Box, 4 (new) Card and Box, the
        // two seeded with unread events, 5 (delivered) only Card; position 0 is never opened, so
        // its null is never read.
        String[][] shown = {null, {"Letter", "Card", "Book", "Box"}, {"Box"}, {"Letter", "Book", "Box"}, {"Card", "Box"}, {"Card"}};
        // Parallel to shown; index 0 is never read, for the same reason.
        int[] subtitles = {0, R.string.parcelsSectionAllActionBar, R.string.parcelsSectionMarkedActionBar,
                R.string.parcelsSectionActiveActionBar, R.string.parcelsSectionNewStatusActionBar, R.string.parcelsSectionDeliveredActionBar};
        ListView sections = activity.findViewById(R.id.left_drawer);
        // The colour that marks the drawer row of the current section.
        int highlight = activity.getResources().getColor(R.color.drawer_active_item_background);
        // freshProcess sets selectedPosition to 3, so the screen starts in section 3; visiting it
        // last checks coming back to it after the others.
        for (int position : new int[]{1, 2, 4, 5, 3}) {
            openSection(activity, position);
            assertEquals(Arrays.asList(shown[position]), names());
            assertEquals(activity.getString(subtitles[position]), activity.getSupportActionBar().getSubtitle());
            // Only the opened row may carry the highlight; each other row from 1 up must not.
            for (int i = 1; i < shown.length; i++) {
                assertEquals(i == position, background(sections.getChildAt(i)) == highlight);
            }
        }
    }

    @Test
    public void searchFindsNamesIgnoringCase() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        // Mixed case "bO" matches Book and Box but not Letter; false filters as the text changes,
        // with no submit.
        search.setQuery("bO", false);
        assertEquals(Arrays.asList("Book", "Box"), names());
        // An empty query gives back the whole starting (active) section, which has no Card.
        search.setQuery("", false);
        assertEquals(Arrays.asList("Letter", "Book", "Box"), names());
    }

    private Dialog openSortDialog() {
        // clickMenuItem runs the options-item handler directly, without opening the overflow menu.
        shadowOf(activity).clickMenuItem(R.id.actionSortItems);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void sortDialogOrdersEachWayAndKeepsTheChoice() {
        // Section 1 (all) so all four parcels, Card too, are sorted.
        openSection(activity, 1);
        // rows and ascending are parallel; e.g. by tracking number the codes end 001 Card, 002
        // Letter, 003 Box, 004 Book, and by event time Letter (no events) comes before Card (20
        // days ago), Book (4) and Box (1).
        int[] rows = {R.id.sortEventTimeWrapper, R.id.sortCountDaysWrapper, R.id.sortNameTypeWrapper, R.id.sortTrackingNumberWrapper};
        String[][] ascending = {{"Letter", "Card", "Book", "Box"}, {"Letter", "Book", "Card", "Box"},
                {"Book", "Box", "Card", "Letter"}, {"Card", "Letter", "Box", "Book"}};
        for (int i = 0; i < rows.length; i++) {
            for (boolean up : new boolean[]{true, false}) {
                Dialog dialog = openSortDialog();
                ((CheckBox) dialog.findViewById(R.id.sortAsckending)).setChecked(up);
                // The checkbox must be set before the click, since picking a row applies the sort
                // with the current direction and closes the dialog.
                dialog.findViewById(rows[i]).performClick();
                TestSupport.idle();
                assertFalse(dialog.isShowing());
                List<String> expected = new ArrayList<>(Arrays.asList(ascending[i]));
                // A plain reverse is right because no two parcels tie under any key.
                if (!up) {
                    Collections.reverse(expected);
                }
                assertEquals(expected, names());
            }
        }
        // The loop ended on tracking number with up false, so the reopened dialog must show that
        // choice, descending.
        Dialog dialog = openSortDialog();
        assertEquals(R.id.sortTrackingNumber, ((RadioGroup) dialog.findViewById(R.id.groupSort)).getCheckedRadioButtonId());
        CheckBox box = dialog.findViewById(R.id.sortAsckending);
        assertFalse(box.isChecked());
        // Closing with back keeps a changed order.
        box.performClick();
        dialog.cancel();
        TestSupport.idle();
        // Checking the box and cancelling gives tracking number ascending: Card, Letter, Box,
        // Book.
        assertEquals(Arrays.asList(ascending[3]), names());
        // Two parcels without a name or an event date, or two missing ones, are equal either way.
        for (MainSortType sort : new MainSortType[]{MainSortType.PARCEL_NAME, MainSortType.EVENT_DATE}) {
            assertEquals(0, sort.getComparator().compare(null, null));
            // A new Parcel has neither name nor event date.
            assertEquals(0, sort.getComparator().compare(new Parcel(), new Parcel()));
        }
    }
}
