package me.empirical.android.widget.belposttracker.utils;

import android.content.Context;
import android.net.Uri;

/**
 * Alarm intents differ only by their data URI, so each parcel gets its own, such as
 * parcel://me.empirical.android.app.russiantracker/AB123456789CD.
 */
public class TrackingUris {

    public static Uri buildTrackingUri(String trackingCode, Context context) {
        return new Uri.Builder()
                .scheme("parcel")
                .authority(context.getPackageName())
                .appendPath(trackingCode)
                .build();
    }
}
