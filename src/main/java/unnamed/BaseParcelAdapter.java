/*
 * Shared base for parcel list adapters. It keeps a full list of parcels and a displayed subset,
 * counts rows from the subset, and narrows that subset with a case-insensitive name filter.
 * Subclasses fill both lists, then use the helpers here to build a row's status text and to
 * confirm a delete. A confirmed delete removes the parcel from both lists and animates only that
 * row out. Filtering swaps in a new displayed list and redraws every row.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.empirical.android.widget.belposttracker.beans.Parcel;
import me.empirical.android.widget.belposttracker.beans.ParcelStatus;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;
import me.empirical.android.widget.belposttracker.utils.DateFormatter;

public abstract class BaseParcelAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * Every parcel the adapter holds; the filter always searches this list, never the displayed
     * one.
     */
    protected List<Parcel> parcels;
    /**
     * The rows actually on screen; adapter positions index into this list.
     */
    protected List<Parcel> displayedParcels;
    private ParcelFilter parcelFilter;

    /**
     * Linear search that returns the first parcel whose tracking number equals the given one, or
     * null when none matches.
     */
    private Parcel findParcel(String number) {
        Parcel found = null;
        for (Parcel p : parcels) {
            if (p.getTrackingNumber().equals(number)) {
                found = p;
                break;
            }
        }
        return found;
    }

    @Override
    public int getItemCount() {
        return displayedParcels.size();
    }

    /**
     * Cuts the text at its first dot, so "Minsk 220001. Branch 3" becomes "Minsk 220001"; text
     * without a dot comes back unchanged.
     */
    protected String stripSuffix(String event) {
        String result = event;
        if (result.contains(".")) {
            result = result.substring(0, result.indexOf("."));
        }
        return result;
    }

    /**
     * A NOT_SPECIFIED status has no string resource, so its text is read from the store by
     * tracking number and update date; any other status maps to its resource string.
     */
    protected String describeStatus(final Parcel parcel, final Activity activity, final ParcelDatabase store) {
        String tracking = parcel.getTrackingNumber();
        Date update = parcel.getUpdateDate();
        ParcelStatus status = parcel.getStatus();
        Resources r = activity.getResources();
        String statusString;
        if (ParcelStatus.NOT_SPECIFIED.equals(status)) {
            statusString = store.findEvent(tracking, update);
        } else {
            statusString = r.getString(status.getTextResId());
        }
        return statusString;
    }

    /**
     * Copies into two new lists so the caller's list can change without affecting the adapter; any
     * active filter is dropped because every parcel is shown again.
     */
    public void setParcels(List<Parcel> parcells) {
        parcels = new ArrayList<Parcel>();
        parcels.addAll(parcells);
        displayedParcels = new ArrayList<Parcel>();
        displayedParcels.addAll(parcells);
        notifyDataSetChanged();
    }

    protected void confirmDelete(final BelpostTrackerMainActivity activity, final Parcel parcel) {
        final int title = R.string.deleteParcelTitle;
        final String name = parcel.getName();
        final String trackingNumber = parcel.getTrackingNumber();
        final int yestext = R.string.deleteButtonYes;
        final int notext = R.string.deleteButtonCancel;
        // For a parcel named Box, the message is the resource text followed by " Box (RR123BY)?".
        String text = activity.getResources().getString(R.string.deleteParcelMessage) + " " + name + " (" + trackingNumber + ")?";
        final ConfirmDialog.Builder builder = new ConfirmDialog.Builder(activity)
                .title(title).content(text).positiveText(yestext).negativeText(notext);
        builder.callback(new ConfirmDialog.ButtonCallback() {
            @Override
            public void onPositive(ConfirmDialog result) {
                DateFormatter.deleteParcel(trackingNumber, activity);
                Parcel removed = findParcel(trackingNumber);
                // The index is taken before removal so notifyItemRemoved gets the position the row
                // had on screen.
                int index = displayedParcels.indexOf(removed);
                displayedParcels.remove(removed);
                parcels.remove(removed);
                notifyItemRemoved(index);
            }

            @Override
            public void onNegative(ConfirmDialog result) {
            }
        });
        // The dialog's light or dark theme follows the color_theme_day boolean resource.
        Boolean localTheme = activity.getResources().getBoolean(R.bool.color_theme_day);
        if (localTheme) {
            builder.theme(DialogTheme.LIGHT);
        } else {
            builder.theme(DialogTheme.DARK);
        }
        builder.positiveColorRes(R.color.drawer_text);
        builder.negativeColorRes(R.color.drawer_text);
        builder.cancelable(true).show();
    }

    @Override
    public Filter getFilter() {
        // One filter is created on first request and reused afterwards.
        if (parcelFilter == null) {
            parcelFilter = new ParcelFilter();
        }
        return parcelFilter;
    }

    private class ParcelFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lower-casing both the constraint and each name makes matching case-insensitive, so
            // "box" matches "Gift Box".
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();

            if (constraint.toString().length() > 0) {
                ArrayList<Parcel> filteredList = new ArrayList<Parcel>();
                int sz = parcels.size();
                for (int i = 0; i < sz; i++) {
                    Parcel p = parcels.get(i);
                    String name = p.getName();
                    if (name.toLowerCase().contains(constraint)) {
                        filteredList.add(p);
                    }
                }
                result.count = filteredList.size();
                result.values = filteredList;
            } else {
                // An empty constraint returns the parcels list itself, not a copy, so after
                // publishing, displayedParcels and parcels refer to the same list.
                synchronized (this) {
                    result.values = parcels;
                    result.count = parcels.size();
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Runs on the UI thread after performFiltering has finished on a worker thread, as
            // android.widget.Filter arranges.
            displayedParcels = (ArrayList<Parcel>) results.values; // has the filtered values
            notifyDataSetChanged(); // notify the adapter of the filtered results
        }


    }


}
