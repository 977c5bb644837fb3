/*
 * Orders parcels by getTrackingNumber, ignoring case, and places null parcels and then parcels
 * without a number at the end.
 */
package unnamed;

import java.util.Comparator;

import me.empirical.android.widget.belposttracker.beans.Parcel;

public class TrackingNumberComparator implements Comparator<Parcel> {

    @Override public int compare(Parcel o1, Parcel o2) {
        return compareByTrackingNumber(o1, o2);
    }

    /**
     * Checks for null in two steps, first the parcel and then its number, and returns 0 when both
     * are null at the same step. Letters are compared without case, so "ab1" and "AB1" compare as
     * equal.
     */
    public int compareByTrackingNumber(Parcel a, Parcel b) {
        if (a == null) {
            return b == null ? 0 : 1;
        }
        if (b == null) {
            return -1;
        }
        if (a.getTrackingNumber() == null) {
            return b.getTrackingNumber() == null ? 0 : 1;
        }
        if (b.getTrackingNumber() == null) {
            return -1;
        }
        return a.getTrackingNumber().compareToIgnoreCase(b.getTrackingNumber());
    }
}
