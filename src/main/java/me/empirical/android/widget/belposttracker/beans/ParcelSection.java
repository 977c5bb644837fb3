package me.empirical.android.widget.belposttracker.beans;

import unnamed.AppResources;

/**
 * Each section pairs a string key with the string resource shown as its action bar title.
 */
public enum ParcelSection {

    ALL("all",AppResources.Strings.parcelsSectionAllActionBar),
    MARKED("marked",AppResources.Strings.parcelsSectionMarkedActionBar),
    ACTIVE("active",AppResources.Strings.parcelsSectionActiveActionBar),
    DELIVERED("delivered",AppResources.Strings.parcelsSectionDeliveredActionBar),
    NEWSTATUS("newstatus",AppResources.Strings.parcelsSectionNewStatusActionBar);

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
