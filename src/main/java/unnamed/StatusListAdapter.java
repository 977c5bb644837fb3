/*
 * Lists the tracking events of one parcel, each row showing the place, the optional event text and
 * a formatted date. Events with a rank above zero are drawn highlighted and made clickable. One
 * tap on such a row marks that event read in storage, asks the parcel list to reload and refreshes
 * the bound home-screen widget. The row then turns plain and unclickable. Rows with a rank of zero
 * or below are reset to plain, since holders are reused.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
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
import me.empirical.android.widget.belposttracker.material.MaterialCustomRippleLayout;
import me.empirical.android.widget.belposttracker.ui.fragments.ListParcelsNewViewFragment;
import me.empirical.android.widget.belposttracker.utils.DateFormatter;
import me.empirical.android.widget.belposttracker.utils.ParcelPreferences;
import me.empirical.android.widget.belposttracker.utils.ResourceIds;
import me.empirical.android.widget.belposttracker.utils.WidgetUpdater;

public class StatusListAdapter extends BaseStatusAdapter {

    private final static ParcelDatabase store = App.getDatabase();
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM E d", Locale.getDefault());

    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private Activity activity;
    private List<TrackingEvent> items;
    /**
     * Tracking number of the parcel whose events are shown; it is the storage key used when an
     * event is marked read.
     */
    private String key;

    /**
     * Keeps the given list reference as it is rather than copying it; the list may be null, which
     * getItemCount treats as empty.
     */
    public StatusListAdapter(List<TrackingEvent> items, Activity activity, String trackingNumber) {
        super();
        this.items = items;
        this.activity = activity;
        this.key = trackingNumber;
    }

    @Override
    public int getItemCount() {
        int size = 0;
        if (items != null) {
            size = items.size();
        }
        return size;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStatusViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int listPosition) {
        final StatusViewHolder holder = (StatusViewHolder) viewHolder;
        final TrackingEvent event = items.get(listPosition);

        Date dt = event.getDate();
        final String status = event.getText();
        String city = event.getDescription();
        // A null or empty event text leaves just the place; otherwise the place and the text go on
        // two lines.
        if ((status != null) && (status.length() > 0)) {
            holder.statusView.setText(city + "\n" + status);
        } else {
            holder.statusView.setText(city);
        }

        String dts = DateFormatter.formatDate(dt);
        if (dts.length() > 0) {
            holder.dateView.setText(dts);
        } else {
            holder.dateView.setText("");
        }

        // A positive rank marks an unread event.
        if (event.getRank() > 0) {

            // Local class, so run() can reach the final event and holder of this bind.
            class OneShotTask implements Runnable {
                @Override
                public void run() {
                    App.addAdCount(1);
                    // Static flag telling the parcel list to reload so that its unread counts
                    // reflect this change.
                    ListParcelsNewViewFragment.reloadRequested = true;
                    store.markStatusRead(event, key);
                    TrackedParcel details = store.getParcelByTracking(key);
                    if (details.getWidgetId() != ResourceIds.noWidgetId) {
                        WidgetUpdater.updateWidget(ParcelPreferences.loadParcelInfo(activity, key), activity, details.getWidgetId(), key);
                        Log.d("onPostExecute", "Update widget with ID: " + details.getWidgetId());
                    }
                    // Setting rank 0 in memory keeps a later rebind of this row from highlighting
                    // it again.
                    event.setRank(0);
                    holder.clickableItem.setBackgroundColor(Color.TRANSPARENT);
                    // Removing the listener makes the tap act only once per unread event.
                    holder.clickableItem.setOnClickListener(null);
                    // rippleLayout is looked up only on API 14 (Ice Cream Sandwich) and above, so
                    // every access sits behind the same check.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        holder.rippleLayout.interceptTouch = false;
                    }
                }
            }

            View.OnClickListener oneshotTaskLauncher = new View.OnClickListener() {
                public void onClick(View v) {
                    new OneShotTask().run();
                }
            };

            holder.clickableItem.setOnClickListener(oneshotTaskLauncher);
            int newStatusColor = ContextCompat.getColor(activity, R.color.new_status_color);
            holder.clickableItem.setBackgroundColor(newStatusColor);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // The ripple layout's interceptTouch flag is on only while the row has a click
                // listener.
                holder.rippleLayout.interceptTouch = true;
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                holder.rippleLayout.interceptTouch = false;
            }
            // Clears a listener that a recycled holder may still carry from an unread event.
            holder.clickableItem.setOnClickListener(null);
            holder.clickableItem.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    @Override
    public void setStatuses(List<TrackingEvent> items) {
        // Replaces the list reference and redraws every row.
        this.items = items;
        notifyDataSetChanged();
    }

    public StatusViewHolder createStatusViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.statuses_light_list_item_layout, parent, false);
        return new StatusViewHolder(itemView);
    }

    public static class StatusViewHolder extends RecyclerView.ViewHolder {
        protected TextView dateView;
        protected TextView statusView;
        protected View clickableItem;
        protected MaterialCustomRippleLayout rippleLayout;

        public StatusViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            clickableItem = itemLayoutView.findViewById(R.id.innerClickableItem);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                rippleLayout = (MaterialCustomRippleLayout) itemLayoutView.findViewById(R.id.materialInnerClickableItem);
            }
            dateView = (TextView) itemLayoutView.findViewById(R.id.eventDate);
            statusView = (TextView) itemLayoutView.findViewById(R.id.eventStatus);
        }
    }


}
