/*
 * Shows the tracking events of one parcel in a RecyclerView, given a tracking code in the fragment
 * arguments, and handles pull-to-refresh, the options menu and the route to the parcel's settings
 * screen. onAttach stores the host activity, which onCreate then needs to read preferences and
 * build a broadcast receiver. onCreateView loads the parcel and its events from the database and
 * wires up the list, both refresh layouts and the floating button. The receiver is registered in
 * onStart and unregistered in onStop. Each UPDATE_UI broadcast and each onResume reloads the
 * events into the adapter, and menu actions write parcel state and invalidate the menu so the
 * visible items follow it.
 */
package me.empirical.android.widget.belposttracker.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;

import java.util.Collections;
import java.util.List;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.ParcelStatus;
import me.empirical.android.widget.belposttracker.beans.TrackedParcel;
import me.empirical.android.widget.belposttracker.beans.TrackingEvent;
import me.empirical.android.widget.belposttracker.logic.UpdateParcelTask;
import me.empirical.android.widget.belposttracker.material.DividerItemDecoration;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;
import me.empirical.android.widget.belposttracker.utils.AppDialogs;
import me.empirical.android.widget.belposttracker.utils.FragmentNavigator;
import me.empirical.android.widget.belposttracker.utils.ResourceIds;
import me.empirical.android.widget.belposttracker.utils.NotificationHelper;
import me.empirical.android.widget.belposttracker.utils.ParcelPreferences;
import me.empirical.android.widget.belposttracker.utils.WidgetUpdater;
import me.empirical.android.widget.belposttracker.utils.DateFormatter;

import unnamed.ConfirmDialog;
import unnamed.DialogTheme;
import unnamed.R;
import unnamed.BaseStatusAdapter;
import unnamed.StatusListAdapter;
import unnamed.ParcelDatabase;

public class StatusesFragment extends Fragment {

    /**
     * Static, so it is read once when the class loads and is shared by every instance of this
     * fragment.
     */
    private static final ParcelDatabase parcelRepository = App.getDatabase();

    /**
     * Set only when arguments exist, but onCreateView reads it without a check, so the fragment
     * must be created with arguments holding the tracking code.
     */
    private Bundle fragmentArgs;
    /**
     * Assigned in onAttach. onCreate and the other callbacks use it, so it must be set before they
     * run.
     */
    private BelpostTrackerMainActivity mainActivity;
    private BaseStatusAdapter statusesAdapter;

    private RecyclerView statusesList;
    private String trackingCode;
    /**
     * Written only by loadStatuses, so it holds the last reloaded list. updateWidgetForParcel
     * saves this list. onCreateView fills a local list of the same name instead.
     */
    private List<TrackingEvent> statuses;
    private BroadcastReceiver updateReceiver;
    private SharedPreferences preferences;
    private TrackedParcel parcel;
    private SwipeRefreshLayout swipeRefresh;
    private boolean firstLoad = true;
    /**
     * Decides whether the mark-all-read menu item is shown. It is computed in onCreateView and
     * cleared by that menu action.
     */
    private boolean hasUnread = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onAttach(Activity activity) {
        Log.d("onAttach", "runned");
        super.onAttach(activity);
        mainActivity = (BelpostTrackerMainActivity) activity;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        // A retained instance keeps its fields across configuration changes. onCreateView still
        // runs again on the new activity and rebuilds the views.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            fragmentArgs = getArguments();
        }
        createUpdateReceiver();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.parcel_status_activity_actions, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void createUpdateReceiver() {
        // Reads the trackingCode field at delivery time. The field is set in onCreateView, which
        // runs before onStart registers this receiver.
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadStatuses(trackingCode);
            }
        };
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        @SuppressLint("ResourceType")
        final View v = inflater.inflate(R.layout.fragement_statusesview, container, false);
        // This key must match the one buildSettingsArgs writes, so the settings screen gets the
        // same parcel.
        trackingCode = fragmentArgs.getString("me.empirical.android.widget.belposttracker.TRACKING_CODE");
        // The parcel is used without a null check for the title, the status preference key, the
        // delete dialog and the menu flags.
        parcel = parcelRepository.getParcelByTracking(trackingCode);
        NotificationHelper.cancelParcelNotification(trackingCode, mainActivity);
        // Rebuilds the menu now that parcel is loaded, so onPrepareOptionsMenu can show items that
        // depend on it.
        mainActivity.supportInvalidateOptionsMenu();
        AppCompatActivity activity = mainActivity;
        if (activity != null) {
            android.support.v7.app.ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(parcel.getParcelName());
                actionBar.setSubtitle(trackingCode);
            }
        }
        List<TrackingEvent> statuses = parcelRepository.getStatusesByTracking(trackingCode);
        // Sorting and then reversing gives the opposite of TrackingEvent's natural order. Events
        // that sort as A, B, C are listed as C, B, A. loadStatuses uses the same two steps, so the
        // order stays the same after a reload.
        Collections.sort(statuses);
        Collections.reverse(statuses);
        hasUnread = containsUnread(statuses);
        firstLoad = false;
        // The flag defaults to false, so the material adapter is used unless the light design
        // preference is turned on.
        boolean lightTheme = preferences.getBoolean("KEY_LIGHT_DESIGN", false);
        if (lightTheme) {
            statusesAdapter = new StatusListAdapter(statuses, mainActivity, trackingCode);
        } else {
            statusesAdapter = new me.empirical.android.widget.belposttracker.material.StatusesListAdapter(statuses, mainActivity, trackingCode);
        }

        statusesList = (RecyclerView) v.findViewById(R.id.statuses_list_view);
        statusesList.setHasFixedSize(true);
        final LinearLayoutManager llm = new LinearLayoutManager(mainActivity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        statusesList.setLayoutManager(llm);
        statusesList.setItemAnimator(new DefaultItemAnimator());
        // The observer is registered before the adapter is attached. Whenever the adapter reports
        // a full data change, the list and the empty view are swapped to match the new item count.
        statusesAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                updateEmptyView(v);
            }
        });
        statusesList.setAdapter(statusesAdapter);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mainActivity, LinearLayoutManager.VERTICAL);
        statusesList.addItemDecoration(itemDecoration);
        final SwipeRefreshLayout.OnRefreshListener handleRefresh = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshStatuses();
            }
        };
        // updateEmptyView assigns swipeRefresh, the layout that refreshStatuses spins.
        updateEmptyView(v);
        // Colors and listener go to both layouts, since updateEmptyView shows the other one once
        // events arrive or go.
        for (int refreshId : new int[]{R.id.refresh, R.id.refreshNothing}) {
            SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) v.findViewById(refreshId);
            refreshLayout.setColorSchemeResources(R.color.indigo_material, R.color.teal_material, R.color.orange_material, R.color.red_material);
            refreshLayout.setOnRefreshListener(handleRefresh);
        }

        final FloatingActionButton fab = (FloatingActionButton) v.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSettings();
            }
        });

        if (statusesList != null) {
            fab.attachToRecyclerView(statusesList);
        }
        // The floating button defaults to shown. When the preference is off, the button is hidden
        // and onPrepareOptionsMenu moves the settings item into the action bar instead.
        if (preferences.getBoolean("KEY_FLOAT_BUTTONS", true)) {
            fab.show();
        } else {
            fab.setVisibility(View.GONE);
        }
        return v;
    }

    // Shows either the list or the "nothing found" view and picks the matching refresh layout
    private void updateEmptyView(View v) {
        View emptyReloadView = v.findViewById(R.id.refresh);
        View emptyNoResultsView = v.findViewById(R.id.refreshNothing);
        // The key is the prefix plus the tracking code, so code X reads PARCEL_STATUS_X. A missing
        // key falls back to NOTHING_FOUND, so the "not found" text shows unless LOADING is stored.
        int parcelState = preferences.getInt("me.empirical.android.widget.belposttracker.PARCEL_STATUS_" + parcel.getTrackingCode(), ParcelStatus.NOTHING_FOUND.getCode());
        ParcelStatus parcelstatus =  ParcelStatus.fromCode(parcelState);
        String statusMessage;
        if (!ParcelStatus.LOADING.equals(parcelstatus)) {
            statusMessage = mainActivity.getResources().getString(R.string.statusNotFound);
        } else {
            statusMessage = mainActivity.getResources().getString(R.string.statusLoading);
        }
        ((TextView) v.findViewById(R.id.nothingfoundtextview)).setText(statusMessage);
        // An empty adapter shows the "nothing" layout. Otherwise the list layout is shown.
        // swipeRefresh follows whichever is visible.
        if (statusesAdapter.getItemCount() == 0) {
            emptyNoResultsView.setVisibility(View.VISIBLE);
            emptyReloadView.setVisibility(View.GONE);
            swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.refreshNothing);
        } else {
            emptyNoResultsView.setVisibility(View.GONE);
            emptyReloadView.setVisibility(View.VISIBLE);
            swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.refresh);
        }
    }

    @SuppressWarnings("unchecked")
    private void loadStatuses(String trackingCode) {
        // Raises the static reload flag on ListParcelsNewViewFragment before the events are read
        // again.
        ListParcelsNewViewFragment.reloadRequested = true;
        statuses = parcelRepository.getStatusesByTracking(trackingCode);
        Collections.sort(statuses);
        Collections.reverse(statuses);
        // The adapter gets the new list object. The list it held before is not changed in place.
        statusesAdapter.setStatuses(statuses);
    }

    /**
     * Stops at the first event whose rank is above zero. An empty list returns false.
     */
    private boolean containsUnread(List<TrackingEvent> statuses) {
        boolean unread = false;
        for (TrackingEvent event : statuses) {
            if (event.getRank() > 0) {
                unread = true;
                break;
            }
        }
        return unread;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void refreshStatuses() {
        // swipeRefresh stays null until updateEmptyView first runs. The same layout is passed to
        // the task whether or not it was null.
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(true);
        }
        // Adds one to the App counter for each refresh, whether started by swipe or from the menu.
        App.addAdCount(1);
        // SERIAL_EXECUTOR runs these tasks one at a time in the order they were submitted, so
        // refreshes started quickly one after another never overlap.
        new UpdateParcelTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, mainActivity, trackingCode, swipeRefresh);
    }

    private void updateWidgetForParcel(String trackingCode) {
        ParcelDatabase repository = App.getDatabase();
        // Saves the statuses field, the last list loaded by loadStatuses, under the given code
        // before the widget is refreshed from stored data.
        repository.saveStatuses(statuses, trackingCode);
        TrackedParcel trackedParcel = repository.getParcelByTracking(trackingCode);
        // Only parcels bound to a home screen widget need a widget refresh
        if (trackedParcel.getWidgetId() != ResourceIds.noWidgetId) {
            WidgetUpdater.updateWidget(ParcelPreferences.loadParcelInfo(mainActivity, trackingCode), mainActivity, trackedParcel.getWidgetId(), trackingCode);
            Log.d("onPostExecute", "Update widget with ID: " + trackedParcel.getWidgetId());
        }
        // Reloads using the field, not the parameter. Every caller shown passes the field, so the
        // two are the same.
        loadStatuses(this.trackingCode);
    }

    @SuppressLint("InlinedApi")
    private void openSettings() {
        AddAndConfigurationParcel fragmentConfiguration = new AddAndConfigurationParcel();
        // Does nothing if the fragment is not attached. Otherwise it swaps the container for the
        // settings fragment, with the same fade for entering, leaving and popping.
        if (getActivity() != null) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(
                    R.anim.abc_fade_in, R.anim.abc_fade_out,
                    R.anim.abc_fade_in, R.anim.abc_fade_out);
            fragmentConfiguration.setArguments(buildSettingsArgs());
            fragmentTransaction.replace(R.id.myfragment, fragmentConfiguration);
            // Keeping this on the back stack means Back returns here, and onResume then reloads
            // any changed events.
            fragmentTransaction.addToBackStack("settingBackStack");
            fragmentTransaction.commit();
        }
    }

    private Bundle buildSettingsArgs() {
        Bundle result = new Bundle();
        result.putString("me.empirical.android.widget.belposttracker.TRACKING_CODE", trackingCode);
        // The settings fragment gets the same tracking-code key as this fragment, plus a
        // calledClass marker.
        result.putString("calledClass", "configuration_parcel_activity");
        return result;
    }



    /**
     * The confirmation text names the parcel and its code, for example "… Parcel (AB123)?".
     * Deletion itself uses the parcel field's code, not the trackingCode parameter.
     */
    public void showDeleteDialog(final BelpostTrackerMainActivity mainActivity, String trackingCode, String parcelName) {
        String deleteParcelMessage = mainActivity.getResources().getString(R.string.deleteParcelMessage) + " "
                + parcelName + " (" + trackingCode + ")?";
        final ConfirmDialog.Builder dialogBuilder = new ConfirmDialog.Builder(mainActivity).title(R.string.deleteParcelTitle)
                .content(deleteParcelMessage).positiveText(R.string.deleteButtonYes).negativeText(R.string.deleteButtonCancel);
        dialogBuilder.callback(new ConfirmDialog.ButtonCallback() {

            @Override
            public void onNegative(ConfirmDialog dialog) {
            }

            @Override
            public void onPositive(ConfirmDialog dialog) {
                DateFormatter.deleteParcel(parcel.getTrackingCode(), mainActivity);
                // After deleting, this screen is popped so the user leaves the removed parcel's
                // page.
                mainActivity.getSupportFragmentManager().popBackStack();
            }
        });
        // The dialog theme follows the boolean resource, so the light or dark variant is chosen
        // per resource configuration.
        dialogBuilder.theme(mainActivity.getResources().getBoolean(R.bool.color_theme_day) ? DialogTheme.LIGHT : DialogTheme.DARK);
        dialogBuilder.positiveColorRes(R.color.drawer_text);
        dialogBuilder.negativeColorRes(R.color.drawer_text);
        dialogBuilder.cancelable(true).show();
    }

    @SuppressLint("InlinedApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ParcelDatabase repository = App.getDatabase();
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.refresh) {
            refreshStatuses();
            return true;
        } else if (item.getItemId() == R.id.action_settings) {
            openSettings();
            return true;
        } else if (item.getItemId() == R.id.rateApplication) {
            AppDialogs.openMarketPage(mainActivity);
            return true;
        } else if (item.getItemId() == R.id.faveButtonMenu) {
            ListParcelsNewViewFragment.reloadRequested = true;
            parcelRepository.setParcelMarked(parcel.getTrackingCode(), 0);
            parcel.setMarked(false);
        } else if (item.getItemId() == R.id.unfaveButtonMenu) {
            ListParcelsNewViewFragment.reloadRequested = true;
            parcelRepository.setParcelMarked(parcel.getTrackingCode(), 1);
            parcel.setMarked(true);
        } else if (item.getItemId() == R.id.makeDelivered) {
            ListParcelsNewViewFragment.reloadRequested = true;
            parcel.setActive(false);
            repository.setParcelActive(trackingCode, 0);
        } else if (item.getItemId() == R.id.makeUnDelivered) {
            ListParcelsNewViewFragment.reloadRequested = true;
            parcel.setActive(true);
            repository.setParcelActive(trackingCode, 1);
        } else if (item.getItemId() == R.id.copyTrackingNumber) {
            FragmentNavigator.copyToClipboard(mainActivity, trackingCode);
            return true;
        } else if (item.getItemId() == R.id.removeParcelMenu) {
            // Before the dialog opens, the parcel is set active in memory and in the database.
            // This happens even if the dialog is then cancelled.
            ListParcelsNewViewFragment.reloadRequested = true;
            parcel.setActive(true);
            repository.setParcelActive(trackingCode, 1);
            showDeleteDialog(mainActivity, trackingCode, parcel.getParcelName());
        } else if (item.getItemId() == R.id.markAllReadMenu) {
            // Clearing hasUnread hides this item once the menu is invalidated.
            // updateWidgetForParcel already reloads, and loadStatuses then runs a second time.
            ListParcelsNewViewFragment.reloadRequested = true;
            hasUnread = false;
            updateWidgetForParcel(trackingCode);
            loadStatuses(this.trackingCode);
        } else {
            return true;
        }
        mainActivity.supportInvalidateOptionsMenu();
        return true;
    }

    @SuppressLint("InlinedApi") @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem fave = menu.findItem(R.id.faveButtonMenu);
        MenuItem unFave = menu.findItem(R.id.unfaveButtonMenu);
        MenuItem archive = menu.findItem(R.id.makeDelivered);
        MenuItem unArchive = menu.findItem(R.id.makeUnDelivered);
        MenuItem markAllRead = menu.findItem(R.id.markAllReadMenu);
        // While the drawer is open, or before a parcel is loaded, all five state items are hidden.
        if (!mainActivity.isDrawerOpen() && parcel != null) {
            fave.setVisible(parcel.isMarked());
            unFave.setVisible(!parcel.isMarked());
            archive.setVisible(parcel.isActive());
            unArchive.setVisible(!parcel.isActive());
            // Shown only if an event with rank above zero was found when the view was created.
            markAllRead.setVisible(hasUnread);
        } else {
            fave.setVisible(false);
            unFave.setVisible(false);
            archive.setVisible(false);
            unArchive.setVisible(false);
            markAllRead.setVisible(false);
        }
        // With floating buttons off, settings is surfaced as an action-bar icon so it can still be
        // reached without the hidden button.
        if (!preferences.getBoolean("KEY_FLOAT_BUTTONS", true)) {
            MenuItem action_settings = menu.findItem(R.id.action_settings);
            MenuItemCompat.setShowAsAction(action_settings, MenuItem.SHOW_AS_ACTION_IF_ROOM);
            action_settings.setIcon(R.drawable.ic_create_white_24dp);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up events changed elsewhere, such as on the settings
        // screen, or while the fragment was stopped and the receiver was unregistered.
        loadStatuses(this.trackingCode);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so broadcasts are handled only between onStart and
        // onStop.
        LocalBroadcastManager.getInstance(mainActivity).registerReceiver(updateReceiver,
                new IntentFilter("me.empirical.android.widget.belposttracker.logic.UPDATE_UI"));
    }


    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(mainActivity).unregisterReceiver(updateReceiver);
        super.onStop();
    }


}
