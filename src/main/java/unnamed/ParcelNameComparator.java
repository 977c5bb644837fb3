/*
 * Orders parcels by getName, ignoring case, and places null parcels and then unnamed parcels last.
 */
package unnamed;

import java.util.Comparator;

import me.empirical.android.widget.belposttracker.beans.Parcel;

public class ParcelNameComparator implements Comparator<Parcel> {

    @Override public int compare(Parcel o1, Parcel o2) {
        return compareByParcelName(o1, o2);
    }

    /**
     * compareToIgnoreCase makes "box" and "Box" compare as 0. Two nulls at the same level, parcel
     * or name, also compare as 0.
     */
    public int compareByParcelName(Parcel a, Parcel b) {
        if (a == null) {
            return b == null ? 0 : 1;
        }
        if (b == null) {
            return -1;
        }
        if (a.getName() == null) {
            return b.getName() == null ? 0 : 1;
        }
        if (b.getName() == null) {
            return -1;
        }
        return a.getName().compareToIgnoreCase(b.getName());
    }
}
