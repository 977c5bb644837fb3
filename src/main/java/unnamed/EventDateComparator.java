/*
 * Orders parcels by getUpdateDate, oldest first, and places null parcels and then parcels without
 * a date at the end.
 */
package unnamed;

import java.util.Comparator;
import java.util.Date;

import me.empirical.android.widget.belposttracker.beans.Parcel;

public class EventDateComparator implements Comparator<Parcel> {

    @Override public int compare(Parcel o1, Parcel o2) {
        return compareByEventDate(o1, o2);
    }

    /**
     * Nulls are checked at two levels, first the parcel and then its date. Two nulls at the same
     * level compare as 0, so two undated parcels count as equal and a stable sort keeps their
     * order.
     */
    public int compareByEventDate(Parcel a, Parcel b) {
        if (a == null) {
            return b == null ? 0 : 1;
        }
        if (b == null) {
            return -1;
        }
        final Date dateA = a.getUpdateDate();
        if (dateA == null) {
            return b.getUpdateDate() == null ? 0 : 1;
        }
        final Date dateB = b.getUpdateDate();
        if (dateB == null) {
            return -1;
        }
        return dateA.compareTo(dateB);
    }
}
