/*
 * Binds a parcel's tracking events into status rows, each showing a split date, the event text, an
 * optional place and a relative time. Events with a rank above zero are highlighted and clickable.
 * A click marks that event read in the shared ParcelDatabase, sets the list fragment's reload
 * flag, refreshes the parcel's widget if one exists and turns the row back into a plain one.
 * setStatuses swaps in a new list and redraws every row, and the ripple layout's interception flag
 * follows whether the row is clickable.
 */
package me.empirical.android.widget.belposttracker.material;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.TrackedParcel;
import me.empirical.android.widget.belposttracker.beans.TrackingEvent;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;
import me.empirical.android.widget.belposttracker.ui.fragments.ListParcelsNewViewFragment;
import me.empirical.android.widget.belposttracker.utils.NetworkUtils;
import me.empirical.android.widget.belposttracker.utils.DateFormatter;
import me.empirical.android.widget.belposttracker.utils.ParcelPreferences;
import me.empirical.android.widget.belposttracker.utils.ResourceIds;
import me.empirical.android.widget.belposttracker.utils.WidgetUpdater;

import unnamed.R;
import unnamed.BaseStatusAdapter;
import unnamed.ParcelDatabase;

public class StatusesListAdapter extends BaseStatusAdapter {
	private static final ParcelDatabase repository = App.getDatabase();
	/**
	 * Shared by every instance and set to UTC, so the shown day does not shift with the device
	 * time zone; in an English locale, for example, the output is like Mar Tue 5, which is split
	 * into month, weekday and day.
	 */
	private static final SimpleDateFormat DATE_FORMAT
	= new SimpleDateFormat("MMM E d", Locale.getDefault());
	
	private List<TrackingEvent> items;
    private Activity activity;
    private String parcelNumber;

    static {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
	
    @Override
    public void setStatuses(List<TrackingEvent> statuses) {
		// Keeps the given list by reference without copying it; null is allowed and getItemCount
		// treats it as empty.
		this.items = statuses;
		notifyDataSetChanged();
	}

    public StatusesListAdapter(List<TrackingEvent> items, Activity activity, String parcelNumber) {
        super();
        this.items = items;
        this.activity = activity;
        this.parcelNumber = parcelNumber;
    }
    
	@Override
	public int getItemCount() {
		if (this.items != null) {
			return items.size();
		} else {
			return 0;
		}
	}

	@Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    	final StatusViewHolder viewHolder = (StatusViewHolder)holder;
    	
    	final TrackingEvent event = items.get(position);
    	Date date = event.getDate();
    	
    	BelpostTrackerMainActivity activity = (BelpostTrackerMainActivity) this.activity;        

        String dayName = "";
        String dayOfMonth = "";
        String monthName = "";
        // A null date or the epoch value 0 leaves all three date fields blank, and so does any
        // locale whose output does not split into exactly three space-separated parts.
        if (date != null && date.getTime() != 0l) {
        	String[] splitDate = DATE_FORMAT.format(date).split(" ");
            if (splitDate.length == 3) {
            	monthName = splitDate[0];
                dayName = splitDate[1];
                dayOfMonth = splitDate[2];
            }
        }
        viewHolder.dayName.setText(dayName);
        viewHolder.dayOfMonth.setText(dayOfMonth);
        viewHolder.monthName.setText(monthName);
        
        // A null text or description clears or hides its view, so a recycled holder does not keep
        // the previous event's text.
        if (event.getText() != null) {
        	viewHolder.event.setText(event.getText());
        } else {
        	viewHolder.event.setText("");
        }
        
        if (event.getDescription() != null && event.getDescription().length() > 0) {
        	viewHolder.place.setVisibility(View.VISIBLE);
        	viewHolder.place.setText(event.getDescription());
        } else {
        	viewHolder.place.setVisibility(View.GONE);
        }
        
        String strDate = DateFormatter.formatRelativeDate(activity, date);
        // The relative time shows only when the network is available and formatting produced text;
        // otherwise the view is removed from layout.
        if (NetworkUtils.isNetworkAvailable(activity) && (strDate != null && strDate.length() > 0)) {
        	viewHolder.time.setVisibility(View.VISIBLE);
        	viewHolder.time.setText(strDate);
    	} else {
    		viewHolder.time.setVisibility(View.GONE);
    	}
        
    	// A rank above zero marks a new event: the row gets the highlight color, intercepts
    	// touches for the ripple and gets a click handler.
    	if (event.getRank() > 0) {
    		View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	App.addAdCount(1);
                	// Sets a static flag on the list fragment requesting a reload.
                	ListParcelsNewViewFragment.reloadRequested = true;
                	repository.markStatusRead(event, parcelNumber);
                	TrackedParcel widgetParcel = repository.getParcelByTracking(parcelNumber);
                	if (widgetParcel.getWidgetId() != ResourceIds.noWidgetId) {
                		WidgetUpdater.updateWidget(ParcelPreferences.loadParcelInfo(StatusesListAdapter.this.activity, parcelNumber), StatusesListAdapter.this.activity, widgetParcel.getWidgetId(), parcelNumber);
                		Log.d("onPostExecute", "Update widget with ID: " + widgetParcel.getWidgetId());
                	}
                	// Updates the in-memory event and this holder directly, so the row looks read
                	// without waiting for a rebind.
                	event.setRank(0);
                	viewHolder.clickableItem.setBackgroundColor(Color.TRANSPARENT);
                	viewHolder.clickableItem.setOnClickListener(null);
                	// rippleLayout is only looked up on Ice Cream Sandwich and later, so every use
                	// repeats the same version check.
                	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    	viewHolder.rippleLayout.interceptTouch = false;    		
                    }
                }
            };
            viewHolder.clickableItem.setOnClickListener(clickListener);
            
			int color = ContextCompat.getColor(activity, R.color.new_status_color);
			viewHolder.clickableItem.setBackgroundColor(color);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				viewHolder.rippleLayout.interceptTouch = true;    		
			}
    	} else {
    		// Plain rows reset the interception flag, the listener and the color, because a
    		// recycled holder may still carry a highlighted row's state.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				viewHolder.rippleLayout.interceptTouch = false;    		
			}
    		viewHolder.clickableItem.setOnClickListener(null);
    		viewHolder.clickableItem.setBackgroundColor(Color.TRANSPARENT);
    	}
    }

    public StatusViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.statuses_list_item_layout, parent, false);
        return new StatusViewHolder(view);
    }

    public static class StatusViewHolder extends RecyclerView.ViewHolder {

        protected View clickableItem;
        protected MaterialCustomRippleLayout rippleLayout;
        protected TextView dayName;
        protected TextView dayOfMonth;
        protected TextView monthName;
        protected TextView event;
        protected TextView place;
        protected TextView time;

        public StatusViewHolder(View view) {
            super(view);
            clickableItem = view.findViewById(R.id.innerClickableItem);
            // On older versions rippleLayout stays null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                rippleLayout = (MaterialCustomRippleLayout) view.findViewById(R.id.materialInnerClickableItem);	
            }
            dayName = (TextView) view.findViewById(R.id.card_statuses_inner_day_name);
            dayOfMonth = (TextView) view.findViewById(R.id.card_statuses_inner_day_of_month);
            monthName = (TextView) view.findViewById(R.id.card_statuses_inner_month_name);
            event = (TextView) view.findViewById(R.id.card_statuses_inner_event);
            place = (TextView) view.findViewById(R.id.card_statuses_inner_place);
            time = (TextView) view.findViewById(R.id.card_statuses_inner_time);
        }
    }

}
