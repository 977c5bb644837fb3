/*
 * Binds parcel rows in the main tracking list, each showing name, tracking number, last update, a
 * combined status and post-office line, days since acceptance, a new-status badge and a star. Rows
 * are built from displayedParcels, while the star, the row body and the overflow menu act on the
 * bound Parcel and the shared ParcelDatabase. Marking a parcel read goes through refreshWidget,
 * which updates the database, the home-screen widget if one is attached, and the row's badge. The
 * hosting Activity must be a BelpostTrackerMainActivity, because several handlers cast it.
 */
package me.empirical.android.widget.belposttracker.material;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.Parcel;
import me.empirical.android.widget.belposttracker.beans.TrackedParcel;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;
import me.empirical.android.widget.belposttracker.utils.DateFormatter;
import me.empirical.android.widget.belposttracker.utils.FragmentNavigator;
import me.empirical.android.widget.belposttracker.utils.NotificationHelper;
import me.empirical.android.widget.belposttracker.utils.ParcelPreferences;
import me.empirical.android.widget.belposttracker.utils.ResourceIds;
import me.empirical.android.widget.belposttracker.utils.WidgetUpdater;

import unnamed.R;
import unnamed.BaseParcelAdapter;
import unnamed.ParcelDatabase;

public class MainListAdapter extends BaseParcelAdapter {
	/**
	 * Fetched once when the class loads and shared by all instances for the star and row-status
	 * work.
	 */
	private static final ParcelDatabase repository = App.getDatabase();
	
	private Activity activity;
	
    public MainListAdapter(List<Parcel> parcelList, Activity activity) {
    	super();
    	// Each list gets its own copy of the caller's list, so adding to or removing from parcels,
    	// displayedParcels or parcelList leaves the other two unchanged; the Parcel objects
    	// themselves are shared.
    	this.parcels = new ArrayList<Parcel>();
    	this.parcels.addAll(parcelList);
    	this.displayedParcels = new ArrayList<Parcel>();
    	this.displayedParcels.addAll(parcelList);
        this.activity = activity;
    }
    
    /**
     * Marks every status of the parcel read in the database, reloads the parcel and pushes fresh
     * info to its widget only when a widget id is attached, then hides the row's badge so the row
     * matches without a rebind.
     */
    private void refreshWidget(MainListViewHolder holder, String parcelNumber) {
        ParcelDatabase db = App.getDatabase();
    	db.markAllStatusesRead(parcelNumber);
        TrackedParcel widgetParcel = db.getParcelByTracking(parcelNumber);
        if (widgetParcel.getWidgetId() != ResourceIds.noWidgetId) {
            WidgetUpdater.updateWidget(ParcelPreferences.loadParcelInfo(activity, parcelNumber), activity, widgetParcel.getWidgetId(), parcelNumber);
            Log.d("onPostExecute", "Update widget with ID: " + widgetParcel.getWidgetId());
        }
        holder.newStatusFrame.setVisibility(View.GONE);
        holder.newStatusCount.setText("");
    }

    private void showPopupMenu(final MainListViewHolder holder, final Parcel parcel, final int position) {
    	// Anchored to the row's overflow button; which menu resource is inflated depends on
    	// whether the parcel still has new statuses.
    	final PopupMenu menu = new PopupMenu(activity, holder.overflowButton);
    	
    	if (parcel.getNewStatusCount() > 0) {
    		menu.getMenuInflater().inflate(R.menu.popupmain, menu.getMenu());
    	} else {
    		menu.getMenuInflater().inflate(R.menu.popupmain_readed, menu.getMenu());
    	}
    	
    	menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
            	BelpostTrackerMainActivity activity = (BelpostTrackerMainActivity)MainListAdapter.this.activity;
            	String number = parcel.getTrackingNumber();
            	// Items are told apart by their order value from the menu resource: 100 marks
            	// read, 101 copies the number, 102 opens configuration, and any other order goes
            	// to confirmDelete.
            	if (item.getOrder() == 100) {
            		// Clearing the in-memory count first means a later bind of this same Parcel
            		// shows no badge, even before storage is reloaded.
            		parcel.setNewStatusCount(0);
            		refreshWidget(holder, number);
            		NotificationHelper.cancelParcelNotification(number, MainListAdapter.this.activity);
            		item.setVisible(false);
            	} else if (item.getOrder() == 101) {
            		FragmentNavigator.copyToClipboard(activity, number);
            	} else if (item.getOrder() == 102) {
            		FragmentNavigator.showConfiguration(activity, number);
            	} else {
            		confirmDelete(activity, parcel);
            	}
                return true;
            }
        });
        menu.show();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    	final MainListViewHolder viewHolder = (MainListViewHolder)holder;
    	
    	// Position indexes displayedParcels, not the full parcels list.
    	final Parcel parcel = displayedParcels.get(position);
    	Resources resources;
        String formattedDate;
    	viewHolder.titleName.setText(parcel.getName());
        viewHolder.number.setText(parcel.getTrackingNumber());
        formattedDate = DateFormatter.formatDate(parcel.getUpdateDate());
        viewHolder.statusTime.setText(formattedDate);
        
        String statusText = describeStatus(parcel, activity, repository);
        String eventText = stripSuffix(parcel.getPostOffice());
        // describeStatus can return sentinel strings instead of text: NOT_FOUND_ITEM shows a
        // not-found message, and NON_EXISTED_ITEM from either the status or the post office shows
        // a loading message; both blank the time.
        if ("NOT_FOUND_ITEM".equals(statusText)) {
        	resources = App.getAppContext().getResources();
            eventText = resources.getString(R.string.statusMainListNotFound);
            viewHolder.event.setText(eventText);
            viewHolder.statusTime.setText("");
    	} else if ("NON_EXISTED_ITEM".equals(statusText) ||
    			"NON_EXISTED_ITEM".equals(eventText)) {
    		resources = App.getAppContext().getResources();
            eventText = resources.getString(R.string.statusLoading);
            viewHolder.event.setText(eventText);
            viewHolder.statusTime.setText("");
        } else {
        	// The parts are joined with a period only when both are non-empty; for example,
        	// Delivered and Minsk give Delivered. Minsk, while an empty office gives just
        	// Delivered.
        	if (statusText.length() > 0 && eventText.length() > 0) {
        		String concatStatus = statusText + ". " + eventText;
        		viewHolder.event.setText(concatStatus);
        	} else {
    			String concatStatus = statusText +  eventText;
    			viewHolder.event.setText(concatStatus);
        	}
    		viewHolder.statusTime.setText(formattedDate);
        }
        
        Integer daysCount;
        if (parcel.isActive()) {
        	daysCount = parcel.getDaysAfterAccept();
        	viewHolder.truckImage.setImageResource(R.drawable.track_active);
        	// The count is written first and replaced with ? below when negative.
        	viewHolder.daysAfterAccept.setText(Integer.toString(daysCount));
        	// Counts from 0 to 30 are white and anything above 30 is yellow; for example, 45 shows
        	// as 45 in yellow and -1 shows as ?.
        	if (daysCount >= 0) {
        		if (daysCount <= 30) {
        			viewHolder.daysAfterAccept.setTextColor(Color.WHITE);
        		} else {
        			viewHolder.daysAfterAccept.setTextColor(Color.YELLOW);
        		}
        	} else {
        		viewHolder.daysAfterAccept.setText("?");
        	}
        } else {
        	viewHolder.truckImage.setImageResource(R.drawable.delivered_item);
			viewHolder.daysAfterAccept.setText("");
        }
        
        // Every branch in this method sets both states of a view, so a recycled holder never keeps
        // the previous row's badge, star, icon or day count.
        if (parcel.getNewStatusCount() > 0) {
        	viewHolder.newStatusFrame.setVisibility(View.VISIBLE);
        	viewHolder.newStatusCount.setText(Integer.toString(parcel.getNewStatusCount()));
        } else {
        	viewHolder.newStatusFrame.setVisibility(View.GONE);
        	viewHolder.newStatusCount.setText("");
        }
        
        if (parcel.isMarked()) {
        	viewHolder.markedStar.setImageResource(R.drawable.star_icon_on);
        } else {
            viewHolder.markedStar.setImageResource(R.drawable.star_icon_off);
        }
        
        final BelpostTrackerMainActivity activity = (BelpostTrackerMainActivity) this.activity;

        // Flips the parcel's marked flag and its icon in place, then stores the new state as 1 or
        // 0 without rebinding the row.
        viewHolder.markedStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	App.addAdCount(MainListAdapter.this.activity);
            	boolean marked;
                if (!parcel.isMarked()) {
                	marked = true;
                    parcel.setMarked(true);
                    viewHolder.markedStar.setImageResource(R.drawable.star_icon_on);
                } else {
                	marked = false;
                	parcel.setMarked(false);
                	viewHolder.markedStar.setImageResource(R.drawable.star_icon_off);
                }
                repository.setParcelMarked(parcel.getTrackingNumber(), marked ? 1 : 0);
            }
        });
        viewHolder.clickableItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// Hides the soft keyboard only when there is a focused view with a window token
            	// and the service is present, then opens this parcel's statuses.
            	InputMethodManager imm = (InputMethodManager)MainListAdapter.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            	if (MainListAdapter.this.activity.getCurrentFocus() != null
            			&& MainListAdapter.this.activity.getCurrentFocus().getWindowToken() != null
            			&& imm != null) {
            		imm.hideSoftInputFromWindow(MainListAdapter.this.activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            	}
                FragmentNavigator.showStatuses(activity, parcel.getTrackingNumber());
            }
        });

        // Each bind installs fresh listeners that capture this row's parcel and holder, replacing
        // those left from the holder's earlier use.
        viewHolder.overflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(viewHolder, parcel, position);
            }
        });
    }

    public MainListViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches row views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_list_item_layout, parent, false);
        return new MainListViewHolder(view);
    }

    /**
     * Looks up the row's views once per inflated layout, so binding never searches the view tree
     * again.
     */
    public static class MainListViewHolder extends RecyclerView.ViewHolder {

    	protected TextView titleName;
        protected TextView number;
        protected TextView statusTime;
        protected TextView event;
        protected View newStatusFrame;
        protected TextView newStatusCount;
        protected TextView daysAfterAccept;
        protected ImageView truckImage;
        protected ImageView markedStar;
        protected ImageButton overflowButton;
        protected View clickableItem;

        public MainListViewHolder(View v) {
            super(v);
            titleName = (TextView) v.findViewById(R.id.main_item_title_name);
            number = (TextView) v.findViewById(R.id.main_item_number);
            statusTime = (TextView) v.findViewById(R.id.main_item_status_time);
            event = (TextView) v.findViewById(R.id.main_item_event);
            newStatusFrame = v.findViewById(R.id.main_item_frame_new_status);
            newStatusCount = (TextView) v.findViewById(R.id.main_item_count_new_statuses);
            daysAfterAccept = (TextView) v.findViewById(R.id.main_item_days_after_accept);
            truckImage = (ImageView) v.findViewById(R.id.main_item_truck_image);
            markedStar = (ImageView) v.findViewById(R.id.main_item_marked);
            overflowButton = (ImageButton) v.findViewById(R.id.main_item_overflow_button);
            clickableItem = v.findViewById(R.id.innerClickableItem);
        }
    }
}
