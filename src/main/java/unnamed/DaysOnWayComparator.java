/*
 * Orders parcels by getDaysAfterAccept in ascending order and moves null parcels toward the end.
 */
package unnamed;

import java.util.Comparator;

import me.empirical.android.widget.belposttracker.beans.Parcel;

public class DaysOnWayComparator implements Comparator<Parcel> {

    @Override public int compare(Parcel o1, Parcel o2) {
        return compareByDaysOnWay(o1, o2);
    }

    /**
     * A null first parcel returns 1 whatever the second is, and a null second parcel returns -1.
     * Otherwise the values' own compareTo decides.
     */
    public int compareByDaysOnWay(Parcel a, Parcel b) {
        if (a == null) {
            return 1;
        }
        if (b == null) {
            return -1;
        }
        return a.getDaysAfterAccept().compareTo(b.getDaysAfterAccept());
    }
}
