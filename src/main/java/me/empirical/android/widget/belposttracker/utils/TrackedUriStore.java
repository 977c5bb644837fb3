package me.empirical.android.widget.belposttracker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The set of tracking URIs in use, kept in the default preferences.
 */
public class TrackedUriStore {
    private static final String KEY = "me.empirical.android.widget.belposttracker.TRACKED_URIS";

    public static void addTrackedUri(String trackingCode, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The set handed out by getStringSet must not be changed, so a copy is stored.
        Set<String> uris = new HashSet<String>(prefs.getStringSet(KEY, Collections.<String>emptySet()));
        uris.add(TrackingUris.buildTrackingUri(trackingCode, context).toString());
        prefs.edit().putStringSet(KEY, uris).commit();
    }

    public static void removeTrackedUri(String trackingCode, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> uris = new HashSet<String>(prefs.getStringSet(KEY, Collections.<String>emptySet()));
        uris.remove(TrackingUris.buildTrackingUri(trackingCode, context).toString());
        prefs.edit().putStringSet(KEY, uris).commit();
    }
}
