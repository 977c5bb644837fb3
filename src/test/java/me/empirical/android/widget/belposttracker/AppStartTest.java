/*
 * Runs the app's first launch the way a home screen would: the package manager's launch intent
 * goes into a full Robolectric activity lifecycle. It then checks the first screen: the
 * application class, the toolbar, a six-entry navigation drawer led by "Parcels", the parcel list
 * fragment with the active-parcels subtitle and no rows, and a dialog left open.
 */
package me.empirical.android.widget.belposttracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import me.empirical.android.widget.belposttracker.logic.AppExtension;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;
import me.empirical.android.widget.belposttracker.ui.fragments.ListParcelsNewViewFragment;
import unnamed.NavItem;
import unnamed.R;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsLikeAPhone() throws Exception {
        TestSupport.freshProcess();
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppExtension);
        // The intent comes from the package manager, so the manifest's launcher entry is checked
        // as well as the activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() drives create, start and resume, so everything the activity does on its first
        // resume has run before the checks.
        BelpostTrackerMainActivity activity = Robolectric.buildActivity(BelpostTrackerMainActivity.class, launch)
                .setup().get();
        assertNotNull(activity.findViewById(R.id.toolbar));
        ListView drawer = activity.findViewById(R.id.left_drawer);
        assertEquals(6, drawer.getAdapter().getCount());
        assertEquals("Parcels", ((NavItem) drawer.getAdapter().getItem(0)).getTitle());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.myfragment) instanceof ListParcelsNewViewFragment);
        assertEquals(activity.getString(R.string.parcelsSectionActiveActionBar), activity.getSupportActionBar().getSubtitle());
        RecyclerView list = activity.findViewById(R.id.recycle_view_list_parcels);
        // No parcels were stored, so the adapter has zero rows.
        assertEquals(0, list.getAdapter().getItemCount());
        // The most recent dialog created during launch must still be open afterwards.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }
}
