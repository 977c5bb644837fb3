package me.empirical.android.widget.belposttracker.logic;

import android.content.Context;

import java.util.List;

import me.empirical.android.widget.belposttracker.beans.TrackingEvent;

/**
 * A postal service's tracking source. App.logic holds the one in use.
 */
public interface Tracker {

    List<TrackingEvent> getTrackingItems(String trackingCode, Context context);

    void deleteItem(Context context, String trackingCode);

    boolean hasDeliveredStatus(Context context, List<TrackingEvent> events);
}
