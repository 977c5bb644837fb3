/*
 * Stores a parcel's name, last place, last event time, status code and start date in the default
 * SharedPreferences, keyed by prefix plus tracking number so each parcel has its own keys. Reads
 * supply defaults for missing keys, and every write ends with commit, which writes synchronously
 * before returning. ALL_PREFIXES lets moveTrackingCode, deleteParcel and BackupUtils handle all
 * five keys of a parcel together.
 */
package me.empirical.android.widget.belposttracker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import java.util.Date;

import me.empirical.android.widget.belposttracker.beans.ParcelInfo;
import me.empirical.android.widget.belposttracker.beans.ParcelStatus;

/**
 * Per-parcel values kept in the default preferences, each under its prefix plus the tracking
 * number.
 */
public class ParcelPreferences {
    /**
     * Package-private so BackupUtils, in the same package, builds the same keys.
     */
    static final String NAME_PREFIX = "me.empirical.android.widget.belposttracker.NAME_TRACKING_PARCEL_";
    static final String POST_OFFICE_PREFIX = "me.empirical.android.widget.belposttracker.POST_OFFICE_";
    static final String EVENT_TIME_PREFIX = "me.empirical.android.widget.belposttracker.EVENT_TIME_LONG_";
    static final String STATUS_PREFIX = "me.empirical.android.widget.belposttracker.PARCEL_STATUS_";
    static final String START_DATE_PREFIX = "me.empirical.android.widget.belposttracker.START_TRACKING_DATE_";

    /**
     * A new prefix must be listed here too, or deleteParcel, the cleanup in moveTrackingCode and
     * the backup will leave it behind.
     */
    static final String[] ALL_PREFIXES = {
            NAME_PREFIX, POST_OFFICE_PREFIX, EVENT_TIME_PREFIX, STATUS_PREFIX, START_DATE_PREFIX
    };

    /**
     * A parcel with nothing stored reads as NOTHING_FOUND with empty text and the epoch date.
     */
    public static ParcelInfo loadParcelInfo(Context context, String trackingNumber) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String name = prefs.getString(NAME_PREFIX + trackingNumber, "");
        ParcelStatus status = ParcelStatus.fromCode(
                prefs.getInt(STATUS_PREFIX + trackingNumber, ParcelStatus.NOTHING_FOUND.getCode()));
        String text = prefs.getString(POST_OFFICE_PREFIX + trackingNumber, "");
        // The epoch default is what DateFormatter formats as "", so an unknown time shows as
        // blank.
        Date date = new Date(prefs.getLong(EVENT_TIME_PREFIX + trackingNumber, 0));
        return new ParcelInfo(name, status, text, date, Color.WHITE);
    }

    /**
     * Writes only status, place and time; the name and start date stay as they were. The status
     * and date of info must be non-null, since the results of their getters are dereferenced.
     */
    public static void saveParcelInfo(ParcelInfo info, Context context, String trackingNumber) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(STATUS_PREFIX + trackingNumber, info.getStatus().getCode());
        editor.putString(POST_OFFICE_PREFIX + trackingNumber, info.getText());
        editor.putLong(EVENT_TIME_PREFIX + trackingNumber, info.getDate().getTime());
        editor.commit();
    }

    /**
     * Returns null when no start date is stored (0 means "from the first event").
     */
    public static Date loadStartTrackingDate(Context context, String trackingNumber) {
        long value = PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(START_DATE_PREFIX + trackingNumber, 0);
        if (value == 0) {
            return null;
        }
        return new Date(value);
    }

    /**
     * Changes only the name; the status keys stay as they were.
     */
    public static void saveParcelName(Context context, String trackingNumber, String name) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(NAME_PREFIX + trackingNumber, name)
                .commit();
    }

    /**
     * Moves every stored value of the old tracking number to the new one.
     */
    public static void moveTrackingCode(Context context, String oldTrackingNumber, String newTrackingNumber) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Each contains check keeps a missing key missing on the new number, instead of writing
        // the default from the read.
        if (prefs.contains(NAME_PREFIX + oldTrackingNumber)) {
            editor.putString(NAME_PREFIX + newTrackingNumber, prefs.getString(NAME_PREFIX + oldTrackingNumber, ""));
        }
        if (prefs.contains(POST_OFFICE_PREFIX + oldTrackingNumber)) {
            editor.putString(POST_OFFICE_PREFIX + newTrackingNumber, prefs.getString(POST_OFFICE_PREFIX + oldTrackingNumber, ""));
        }
        if (prefs.contains(EVENT_TIME_PREFIX + oldTrackingNumber)) {
            editor.putLong(EVENT_TIME_PREFIX + newTrackingNumber, prefs.getLong(EVENT_TIME_PREFIX + oldTrackingNumber, 0));
        }
        if (prefs.contains(STATUS_PREFIX + oldTrackingNumber)) {
            editor.putInt(STATUS_PREFIX + newTrackingNumber, prefs.getInt(STATUS_PREFIX + oldTrackingNumber, 0));
        }
        if (prefs.contains(START_DATE_PREFIX + oldTrackingNumber)) {
            editor.putLong(START_DATE_PREFIX + newTrackingNumber, prefs.getLong(START_DATE_PREFIX + oldTrackingNumber, 0));
        }
        // The old keys are removed in the same editor, so one commit applies the copies and the
        // removals together.
        for (String prefix : ALL_PREFIXES) {
            editor.remove(prefix + oldTrackingNumber);
        }
        editor.commit();
    }

    /**
     * Removes what saveParcelInfo writes: status, place and event time.
     */
    public static void clearParcelStatus(Context context, String trackingNumber) {
        // The name and start date remain, so the parcel keeps its label while status, place and
        // time fall back to the defaults of loadParcelInfo.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove(STATUS_PREFIX + trackingNumber)
                .remove(POST_OFFICE_PREFIX + trackingNumber)
                .remove(EVENT_TIME_PREFIX + trackingNumber)
                .commit();
    }

    /**
     * Removes all five keys of the parcel in one commit; its database record is not touched here.
     */
    public static void deleteParcel(Context context, String trackingNumber) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (String prefix : ALL_PREFIXES) {
            editor.remove(prefix + trackingNumber);
        }
        editor.commit();
    }
}
