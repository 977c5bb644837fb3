/*
 * Binds each displayed parcel to a list row. The row shows the name and tracking number, the last
 * update date, the status text, a star mark, a highlight for unread statuses, and a circle with
 * the days since acceptance or a delivered badge. Tapping the row opens the parcel's status
 * screen, and the star toggles and stores the mark. The overflow menu can mark statuses read, copy
 * the tracking number, open the configuration, or delete the parcel through the base class.
 * Marking read updates storage, the home-screen widget and the notification together. Because
 * holders are recycled, each bind resets every visual it may change and replaces all click
 * listeners.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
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

public class ParcelListAdapter extends BaseParcelAdapter {
    /**
     * Shared database handle, taken once when the class loads.
     */
    private final static ParcelDatabase store = App.getDatabase();
    private Activity activity;

    /**
     * Builds the same two copied lists as setParcels but sends no redraw notification, because no
     * views are bound yet.
     */
    public ParcelListAdapter(List<Parcel> parcells, Activity activity) {
        this.parcels = new ArrayList<Parcel>();
        this.parcels.addAll(parcells);
        this.displayedParcels = new ArrayList<Parcel>();
        this.displayedParcels.addAll(parcells);
        this.activity = activity;
    }

    /**
     * Marks all statuses read in storage and removes the row highlight. The home-screen widget is
     * refreshed only when the stored widget id differs from ResourceIds.noWidgetId.
     */
    private void refreshWidget(ParcelViewHolder holder, String trackingNumber) {
        ParcelDatabase store = App.getDatabase();
        store.markAllStatusesRead(trackingNumber);
        TrackedParcel details = store.getParcelByTracking(trackingNumber);
        if (details.getWidgetId() != ResourceIds.noWidgetId) {
            WidgetUpdater.updateWidget(ParcelPreferences.loadParcelInfo(activity, trackingNumber), activity, details.getWidgetId(), trackingNumber);
            Log.d("onPostExecute", "Update widget with ID: " + details.getWidgetId());
        }
        // Clears the unread highlight that onBindViewHolder applies when the new-status count is
        // above zero.
        holder.clickableItem.setBackgroundColor(Color.TRANSPARENT);
    }

    private void showItemMenu(final ParcelViewHolder holder, final Parcel parcel, final int position) {
        PopupMenu popup = new PopupMenu(activity, holder.overflowButton);
        // Parcels with unread statuses get the menu that includes the mark-read item.
        int menuRes = parcel.getNewStatusCount() > 0 ? R.menu.popupmain : R.menu.popupmain_readed;
        popup.getMenuInflater().inflate(menuRes, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                final BelpostTrackerMainActivity main = (BelpostTrackerMainActivity) activity;
                String trackingNumber = parcel.getTrackingNumber();
                // Menu items are told apart by their order value in the menu resource. 100 marks
                // read, 101 copies, 102 opens the configuration, and any other order deletes.
                if (item.getOrder() == 100) {
                    // The in-memory count is zeroed so a later rebind of this row no longer
                    // highlights it.
                    parcel.setNewStatusCount(0);
                    refreshWidget(holder, trackingNumber);
                    // Cancels this parcel's notification so it does not stay up after the statuses
                    // are marked read.
                    NotificationHelper.cancelParcelNotification(trackingNumber, activity);
                    item.setVisible(false);
                } else if (item.getOrder() == 101) {
                    FragmentNavigator.copyToClipboard(main, trackingNumber);
                } else if (item.getOrder() == 102) {
                    FragmentNavigator.showConfiguration(main, trackingNumber);
                } else {
                    confirmDelete(main, parcel);
                }
                // Returning true consumes the click for every item.
                return true;
            }
        });
        popup.show();
    }

    @Override
    public int getItemCount() {
        return displayedParcels.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int listPosition) {
        final ParcelViewHolder holder = (ParcelViewHolder) viewHolder;
        final int position = listPosition;
        // listPosition indexes displayedParcels, so positions follow the current filter.
        final Parcel parcel = displayedParcels.get(listPosition);

        Resources r = activity.getResources();
        String name = parcel.getName();
        String tracknum = parcel.getTrackingNumber();
        String namePlusTrackingNumber = name + " (" + tracknum + ") ";

        holder.nameView.setText(namePlusTrackingNumber);

        Date update = parcel.getUpdateDate();
        String updateDate = DateFormatter.formatDate(update);
        holder.dateView.setText(updateDate);

        String statusString = describeStatus(parcel, activity, store);
        String event = parcel.getPostOffice();
        String eventString = stripSuffix(event);

        // These two strings are marker values that may come back from describeStatus, not display
        // text; a not-found item also gets its date blanked.
        if ("NOT_FOUND_ITEM".equals(statusString)) {
            String notFound = App.getAppContext().getResources().getString(R.string.statusMainListNotFound);
            holder.statusView.setText(notFound);
            holder.dateView.setText("");
        } else if ("NON_EXISTED_ITEM".equals(statusString) || "NON_EXISTED_ITEM".equals(eventString)) {
            String loading = App.getAppContext().getResources().getString(R.string.statusLoading);
            holder.statusView.setText(loading);
        } else {
            // The separator is added only when both parts are non-empty: "Delivered" and "Minsk"
            // give "Delivered. Minsk", while "" and "Minsk" give "Minsk".
            String statusPlusEvent = ((statusString.length() > 0) && (eventString.length() > 0)) ? statusString + ". " + eventString : statusString + eventString;
            holder.statusView.setText(statusPlusEvent);
        }

        // Colors for the plain day circle and for unread rows, resolved once per bind.
        int daysBackgroundColor = ContextCompat.getColor(activity, R.color.drawer_background);
        int newStatusColor = ContextCompat.getColor(activity, R.color.new_status_color);
        int daysVisibleColor;

        if (parcel.isActive()) {
            // A recycled holder may still show the delivered badge.
            holder.daysCircleView.setImageDrawable(null);
            // mutate() gives this row its own drawable state, so the color set below does not
            // change the circle on other rows that share the same resource.
            Drawable circleBackground = r.getDrawable(R.drawable.days_light).mutate();
            if (circleBackground instanceof GradientDrawable) {
                GradientDrawable gradientBackground = (GradientDrawable) circleBackground;
                if (parcel.getNewStatusCount() > 0) {
                    gradientBackground.setColor(newStatusColor);
                } else {
                    gradientBackground.setColor(daysBackgroundColor);
                }
                // setBackground exists only from API 16 (Jelly Bean); older devices use the
                // deprecated setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    holder.daysCircleView.setBackgroundDrawable(circleBackground);
                } else {
                    holder.daysCircleView.setBackground(circleBackground);
                }
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    holder.daysCircleView.setBackgroundDrawable(circleBackground);
                } else {
                    holder.daysCircleView.setBackground(circleBackground);
                }
            }
            Integer days = parcel.getDaysAfterAccept();
            // A negative day count is overwritten with "?" just below, and its text color is left
            // as it was.
            holder.daysView.setText(Integer.toString(days));
            if (days < 0) {
                holder.daysView.setText("?");
            } else {
                // Counts up to 30 days use the normal text color; 31 or more switch to dark
                // yellow.
                if (days <= 30) {
                    daysVisibleColor = ContextCompat.getColor(activity, R.color.drawer_text);
                } else {
                    daysVisibleColor = ContextCompat.getColor(activity, R.color.color_yelow_dark);
                }
                holder.daysView.setTextColor(daysVisibleColor);
            }
            // Three-digit counts, such as 100, get 18dip text so they fit inside the circle; others
            // get the layout's 20sp back, since a recycled holder may keep the smaller size.
            if (days > 99) {
                holder.daysView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            } else {
                holder.daysView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            }
        } else {
            Drawable badge_obj = r.getDrawable(R.drawable.delivered_item_small);
            holder.daysCircleView.setImageDrawable(badge_obj);
            // A recycled holder may still show the day circle.
            holder.daysCircleView.setBackgroundResource(0);
            holder.daysView.setText("");
        }

        // Unread rows get the new-status highlight, and all others are cleared, because the holder
        // may come from a highlighted row.
        if (parcel.getNewStatusCount() > 0) {
            holder.clickableItem.setBackgroundColor(newStatusColor);
        } else {
            holder.clickableItem.setBackgroundColor(Color.TRANSPARENT);
        }

        if (parcel.isMarked()) {
            holder.markedView.setImageResource(R.drawable.star_icon_on_small);
        } else {
            holder.markedView.setImageResource(R.drawable.star_icon_off_small);
        }

        final BelpostTrackerMainActivity mainActivity = (BelpostTrackerMainActivity) activity;

        // Listeners are set again on every bind so they capture this row's parcel and holder, not
        // those of an earlier binding.
        holder.markedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.addAdCount(activity);
                boolean marked;
                // Flips the in-memory mark and the icon first, then stores the new value as 1 or
                // 0.
                if (!parcel.isMarked()) {
                    marked = true;
                    parcel.setMarked(marked);
                    holder.markedView.setImageResource(R.drawable.star_icon_on_small);
                } else {
                    marked = false;
                    parcel.setMarked(marked);
                    holder.markedView.setImageResource(R.drawable.star_icon_off_small);
                }
                store.setParcelMarked(parcel.getTrackingNumber(), marked ? 1 : 0);
            }
        });

        holder.clickableItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // hide the soft keyboard before opening the statuses screen
                InputMethodManager inputManager = (InputMethodManager)
                        activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                final View activeView = activity.getCurrentFocus();
                // The focus and window token are checked first, because hiding the keyboard needs
                // a window token and nothing may have focus.
                if ((activeView != null) && (activeView.getWindowToken() != null)
                        && (inputManager != null)) {
                    inputManager.hideSoftInputFromWindow(
                            activity.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                String trackingNumber = parcel.getTrackingNumber();
                FragmentNavigator.showStatuses(mainActivity, trackingNumber);
            }
        });

        holder.overflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showItemMenu(holder, parcel, position);
            }
        });
    }

    public ParcelViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself; passing the parent
        // still applies its layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_light_list_item_layout, parent, false);
        return new ParcelViewHolder(itemView);
    }

    /**
     * Holds a row's views, looked up once per holder so that binding does not search the layout
     * again.
     */
    public static class ParcelViewHolder extends RecyclerView.ViewHolder {
        protected ImageView daysCircleView;
        protected TextView nameView;
        protected TextView dateView;
        protected TextView statusView;
        protected TextView daysView;
        protected ImageView markedView;
        protected ImageButton overflowButton;
        protected View clickableItem;

        public ParcelViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            daysCircleView = (ImageView) itemLayoutView.findViewById(R.id.daysCircle);
            nameView = (TextView) itemLayoutView.findViewById(R.id.namePlusNumber);
            dateView = (TextView) itemLayoutView.findViewById(R.id.eventDate);
            statusView = (TextView) itemLayoutView.findViewById(R.id.eventStatusPlusPlace);
            daysView = (TextView) itemLayoutView.findViewById(R.id.daysAfterAccept);
            markedView = (ImageView) itemLayoutView.findViewById(R.id.main_item_marked);
            overflowButton = (ImageButton) itemLayoutView.findViewById(R.id.main_item_overflow_button);
            // The inner area whose background carries the unread highlight and whose tap opens the
            // statuses.
            clickableItem = itemLayoutView.findViewById(R.id.innerClickableItem);
        }
    }


}
