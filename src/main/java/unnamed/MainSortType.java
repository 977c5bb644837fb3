/*
 * Lists the sort orders for the main list. Each pairs the key string it is saved under with the
 * Parcel comparator that performs it, and fromKey turns a saved key back into an entry.
 */
package unnamed;

import java.util.Comparator;

import me.empirical.android.widget.belposttracker.beans.Parcel;

public enum MainSortType {

    /**
     * Each constant holds one comparator instance, and getComparator hands that same instance to
     * every caller.
     */
    PARCEL_NAME("MainSortParcelName", new ParcelNameComparator()),
    TRACKING_NUMBER("MainSortTrackingNumber", new TrackingNumberComparator()),
    EVENT_DATE("MainSortEventDate", new EventDateComparator()),
    DAYS_ON_WAY("MainSortDaysOnWay", new DaysOnWayComparator()),

;

    private String key;
    private Comparator<Parcel> comparator;

    MainSortType(String key, Comparator<Parcel> comparator) {
        this.key = key;
        this.comparator = comparator;
    }

    /**
     * Searches values() in turn. An unknown or null key matches nothing, because equals(null) is
     * false, so it falls back to EVENT_DATE instead of throwing.
     */
    public static MainSortType fromKey(String key) {
        for (MainSortType sortType : values()) {
            if (sortType.key.equals(key)) {
                return sortType;
            }
        }
        return EVENT_DATE;
    }

    public String getKey() {
        return key;
    }

    public Comparator<Parcel> getComparator() {
        return comparator;
    }
}
