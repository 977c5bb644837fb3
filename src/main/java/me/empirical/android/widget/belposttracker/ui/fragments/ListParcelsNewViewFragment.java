/*
 * Shows the tracked parcels of one status section in a RecyclerView, with search filtering,
 * swipe-to-refresh, a floating add button and an options menu. Loading is asynchronous:
 * prepareContent starts a ParcelLoadTask with this fragment as an argument, and setParcels stores
 * a delivered list. The resultReady and shouldReloadAdapter flags decide whether that list goes
 * straight into the live adapter or is picked up when onCreateView next builds one. Reloads come
 * from a local broadcast registered between onStart and onStop, and from the static
 * reloadRequested flag checked in onCreateView. Refreshing queues one UpdateParcelTask per parcel.
 */
package me.empirical.android.widget.belposttracker.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.Parcel;
import me.empirical.android.widget.belposttracker.beans.ParcelSection;
import me.empirical.android.widget.belposttracker.logic.UpdateParcelTask;
import me.empirical.android.widget.belposttracker.material.DividerItemDecoration;
import me.empirical.android.widget.belposttracker.material.MainListAdapter;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;
import me.empirical.android.widget.belposttracker.utils.AppDialogs;
import me.empirical.android.widget.belposttracker.utils.BackupUtils;
import me.empirical.android.widget.belposttracker.utils.FragmentNavigator;
import me.empirical.android.widget.belposttracker.utils.ParcelLoadTask;

import unnamed.AdapterHelper;
import unnamed.R;
import unnamed.BaseParcelAdapter;
import unnamed.ParcelListAdapter;
import unnamed.SortDialogHelper;

public class ListParcelsNewViewFragment extends Fragment implements SearchView.OnQueryTextListener {
	private RecyclerView recyclerView;
	private BaseParcelAdapter adapter;
	private ListParcelsNewViewFragment selfRef;
	private SwipeRefreshLayout swipeRefresh;
	private BroadcastReceiver updateReceiver;
	protected AdapterHelper adapterHelper;
	private SharedPreferences preferences;
	private BelpostTrackerMainActivity mainActivity;
	/**
	 * The section being shown. It starts at ACTIVE, is replaced by each prepareContent call, and
	 * is reused by reloads and for the action bar subtitle.
	 */
	private ParcelSection statusFilter = ParcelSection.ACTIVE;
	private List<Parcel> parcels = new ArrayList<Parcel>();
	/**
	 * Set once setParcels has stored a list. onCreateView reads it to decide whether the adapter
	 * it builds is already current.
	 */
	private volatile boolean resultReady = false;
	/**
	 * When true, the next list passed to setParcels is pushed into the existing adapter, which was
	 * built with an older list.
	 */
	private volatile boolean shouldReloadAdapter = false;
	/**
	 * Public and static, so it can be set without a fragment instance. The next onCreateView
	 * consumes it and clears it.
	 */
	public static volatile boolean reloadRequested = false;

	private void createUpdateReceiver() {
		updateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Reloads only while adapterHelper is null. Otherwise the broadcast is ignored.
				if (adapterHelper == null) {
					Log.d("BroadcastReceiver", "runned");
					prepareContent(statusFilter, mainActivity);
					// Marks the live adapter for update so the freshly loaded list replaces what
					// it shows.
					shouldReloadAdapter = true;
				}
			}
		};
	}

	@SuppressLint("NewApi")
	private void updateAllParcels() {
		Log.d("callUpdateTask", "runned");
		// With no parcels nothing is queued, and the spinner is simply stopped.
		if(parcels.size() > 0) {
			if (swipeRefresh != null) {
				swipeRefresh.setRefreshing(true);
			}
			App.addAdCount(parcels.size());
			// Stops one short of the end. With 3 parcels, indices 0 and 1 are queued here and
			// index 2 below. SERIAL_EXECUTOR runs tasks one at a time in submission order, so the
			// task holding the layout runs last.
			for(int i = 0; i< parcels.size() - 1; i++) {
				String parcelNumber = parcels.get(i).getTrackingNumber();
				new UpdateParcelTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, mainActivity, parcelNumber);
			}
			// only the last task receives the refresh layout
			String parcelNumber = parcels.get(parcels.size() - 1).getTrackingNumber();
			new UpdateParcelTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, mainActivity, parcelNumber, swipeRefresh);
		} else if(swipeRefresh != null) {
			swipeRefresh.setRefreshing(false);
		}
	}

	public void reloadContent() {
		Log.d("reloadNonVisible", "runned");
		prepareContent(statusFilter, mainActivity);
		shouldReloadAdapter = true;
	}

	public void setParcels(List<Parcel> result, Context context) {
		Log.d("setResult", "runned " + shouldReloadAdapter + " runned");
		// Keeps the given list reference itself rather than copying it.
		this.parcels = result;
		this.resultReady = true;
		// If the flag is clear, the adapter is left alone. The stored list is used when
		// onCreateView next creates an adapter.
		if(this.shouldReloadAdapter) {
			this.adapter.setParcels(this.parcels);
			this.shouldReloadAdapter = false;
		}
	}

	@SuppressLint("NewApi")
	public void prepareContent(ParcelSection status, Context context) {
		statusFilter = status;
		Log.d("prepareContent", "runned");
		// Uses the thread pool rather than the serial executor, so a load does not wait behind
		// queued UpdateParcelTasks.
		new ParcelLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, status, this);
	}

	public void setMainActivity(BelpostTrackerMainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override public boolean onQueryTextSubmit(String s) {
		// Returning false leaves submit handling to the SearchView's default behaviour. Filtering
		// happens on each text change instead.
		return false;
	}
	@Override public boolean onQueryTextChange(String s) {
		// Guards against a query arriving before an adapter is attached.
		if(recyclerView.getAdapter() != null) {
			((BaseParcelAdapter)recyclerView.getAdapter()).getFilter().filter(s);
		}
		return true;
	}
	@Override public void onAttach(Activity activity) {
		Log.d("onAttach", "runned");
		super.onAttach(activity);
		// Throws ClassCastException if the host is any other activity. onCreate relies on this
		// field being set here.
		mainActivity = (BelpostTrackerMainActivity) activity;
	}
	@Override public void onCreate(Bundle savedInstanceState) {
		Log.d("onCreate", "runned");
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps parcels and the flags across configuration changes.
		// onCreate is not rerun then, but onCreateView is.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		selfRef = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(mainActivity);
		createUpdateReceiver();
	}
	@SuppressLint("InlinedApi")
	@Override public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		menuInflater.inflate(R.menu.parcel_main_list_actions, menu);
		MenuItem searchItem = menu.findItem(R.id.search);
		// With floating buttons off (they default to on), the add action moves into the action bar
		// and gets an icon, replacing the hidden button.
		if(!preferences.getBoolean("KEY_FLOAT_BUTTONS", true)) {
			MenuItem addMenuItem = menu.findItem(R.id.action_new_parcel);
			addMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			addMenuItem.setIcon(R.drawable.ic_add_white_24dp);
		}
		SearchView searchView = (SearchView) searchItem.getActionView();
		searchView.setOnQueryTextListener(this);
		searchView.setQueryHint(getResources().getString(R.string.menu_search_hint));
		AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
		if (searchTextView != null) {
			searchTextView.setHintTextColor(Color.WHITE);
			searchView.setOnSearchClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
				}
			});
		}
		super.onCreateOptionsMenu(menu, menuInflater);
	}
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("onCreateView", "started readyResult " + resultReady + " shouldReloadAdapter " + shouldReloadAdapter + "size " + parcels.size());
		// Both flags are cleared before reloading. reloadContent then sets shouldReloadAdapter
		// again, so the upcoming result goes into the adapter built below.
		if(reloadRequested) {
			reloadRequested = false;
			resultReady = false;
			shouldReloadAdapter = false;
			reloadContent();
		}
		if(mainActivity != null) {
			ActionBar actionBar = mainActivity.getSupportActionBar();
			if (actionBar != null) {
				actionBar.setTitle(R.string.app_name);
				actionBar.setSubtitle(getResources().getString(statusFilter.getTitleResId()));
			}
		}
		View listParcelsView = inflater.inflate(R.layout.fragement_listview, container, false);
		listParcelsView.setDrawingCacheEnabled(false);
		swipeRefresh = (SwipeRefreshLayout)listParcelsView.findViewById(R.id.refresh);
		if (swipeRefresh != null) {
			swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					updateAllParcels();
				}
			});
			swipeRefresh.setColorSchemeResources(R.color.indigo_material, R.color.teal_material, R.color.orange_material, R.color.red_material);
		}
		// No list has arrived yet, so the adapter created below must be updated when one does.
		if(!resultReady) {
			shouldReloadAdapter = true;
		}
		// The light design setting picks ParcelListAdapter; otherwise MainListAdapter is used.
		// Both receive the current parcels list.
		if(preferences.getBoolean("KEY_LIGHT_DESIGN", false)) {
			adapter = new ParcelListAdapter(parcels, mainActivity);
		} else {
			adapter = new MainListAdapter(parcels, mainActivity);
		}
		this.recyclerView = (RecyclerView) listParcelsView.findViewById(R.id.recycle_view_list_parcels);
		this.recyclerView.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(mainActivity);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		this.recyclerView.setLayoutManager(llm);
		this.recyclerView.setItemAnimator(new DefaultItemAnimator());
		this.recyclerView.setAdapter(this.adapter);
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mainActivity, LinearLayoutManager.VERTICAL);
		this.recyclerView.addItemDecoration(dividerItemDecoration);
		FloatingActionButton floatingActionButton = (FloatingActionButton)listParcelsView.findViewById(R.id.fab);
		floatingActionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentNavigator.showAddAndConfiguration(mainActivity);
			}
		});
		// Links the button to the list's scrolling only when the RecyclerView was found in the
		// layout.
		if(recyclerView != null) {
			floatingActionButton.attachToRecyclerView(recyclerView);
		}
		if(preferences.getBoolean("KEY_FLOAT_BUTTONS", true)) {
			floatingActionButton.show();
		} else {
			floatingActionButton.setVisibility(View.GONE);
		}
		Log.d("onCreateView", "ended readyResult " + resultReady + " shouldReloadAdapter " + shouldReloadAdapter);
		return listParcelsView;
	}
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, including ids not handled below.
		super.onOptionsItemSelected(item);
		if(item.getItemId() == R.id.refreshAll) {
			updateAllParcels();
		} else if(item.getItemId() == R.id.action_new_parcel) {
			FragmentNavigator.showAddAndConfiguration(mainActivity);
		} else if(item.getItemId() == R.id.actionSortItems){
			SortDialogHelper.showSortDialog(mainActivity, this);
		} else if(item.getItemId() == R.id.rateApplication) {
			AppDialogs.openMarketPage(mainActivity);
		} else if(item.getItemId() == R.id.contactUs) {
			String subject = getString(R.string.subjectEmail);
			Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
			// The mail body is left empty; only the subject comes from resources.
			String message = "";
			String uriText = "mailto:" + Uri.encode("support@tracker.example") +
					"?subject=" + Uri.encode(subject) +
					"&body=" + Uri.encode(message);
			Uri uri = Uri.parse(uriText);
			mailIntent.setData(uri);
			startActivity(Intent.createChooser(mailIntent, getString(R.string.activitySendName)));
		} else if(item.getItemId() == R.id.openConfig) {
			FragmentNavigator.showPreferences(mainActivity);
		} else if(item.getItemId() == R.id.exportInfo) {
			BackupUtils.exportData(mainActivity);
		} else if(item.getItemId() == R.id.importInfo) {
			BackupUtils.importData(mainActivity);
		}
		return true;
	}
	@Override public void onStart() {
		super.onStart();
		// Registered here and unregistered in onStop, so broadcasts only reach the fragment while
		// it is started.
		LocalBroadcastManager.getInstance(mainActivity).registerReceiver(updateReceiver, new IntentFilter("me.empirical.android.widget.belposttracker.logic.UPDATE_UI"));
	}
	@Override public void onStop() {
		LocalBroadcastManager.getInstance(mainActivity).unregisterReceiver(updateReceiver);
		super.onStop();
	}
}
