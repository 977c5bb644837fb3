/*
 * Gives Tracker implementations a deleteItem that does nothing, which subclasses may override.
 */
package me.empirical.android.widget.belposttracker.logic;

import android.content.Context;

public abstract class BaseTracker implements Tracker {
    @Override
    public void deleteItem(Context context, String trackingCode) {

    }
}
