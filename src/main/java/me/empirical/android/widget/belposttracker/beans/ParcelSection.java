/*
 * Lists the sections of the parcel list, each pairing a key string with a string resource for its
 * action bar title. Only the title has a getter here.
 */
package me.empirical.android.widget.belposttracker.beans;

import unnamed.R;

public enum ParcelSection {

    ALL("all",R.string.parcelsSectionAllActionBar),
    MARKED("marked",R.string.parcelsSectionMarkedActionBar),
    ACTIVE("active",R.string.parcelsSectionActiveActionBar),
    DELIVERED("delivered",R.string.parcelsSectionDeliveredActionBar),
    NEWSTATUS("newstatus",R.string.parcelsSectionNewStatusActionBar);

    private String key;
    private int titleResId;

    ParcelSection(String key, int titleResId){

        this.titleResId = titleResId;
        this.key = key;
    }

    public int getTitleResId() {
        return titleResId;
    }
}
