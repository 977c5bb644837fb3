/*
 * Schedules and cancels repeating wake-up alarms that broadcast a single-widget update action to
 * the widget provider for one tracking code. Each PendingIntent uses request code 0 and an intent
 * whose component, action and per-code data URI identify it, so alarms are told apart by the URI.
 * The extras travel with the intent but play no part in matching. restoreAlarms rebuilds alarms
 * from the database, setAlarm replaces a parcel's alarm, and cancelAlarm removes it.
 */
package me.empirical.android.widget.belposttracker.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.List;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.TrackedParcel;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerWidgetProvider;

/**
 * Helper class for managing alarms.
 */
public class AlarmScheduler {

    public static void restoreAlarms(Context context) {
        // Every stored parcel is read, but only active ones get an alarm, and setAlarmForWidget
        // leaves in place any parcel whose PendingIntent already exists.
        List<TrackedParcel> trackedParcelList = App.getDatabase().getAllParcelInfos();

        for (TrackedParcel parcel : trackedParcelList) {
            Log.d("Bug check", "setAlarmManagersAfterRebootTrackNumber: " + parcel.getTrackingCode());
            int updateInterval = parcel.getUpdateTime();
            String trackNumber = parcel.getTrackingCode();
            Integer widgetId = parcel.getWidgetId();
            if (parcel.isActive()) {
                setAlarmForWidget(trackNumber, context, updateInterval, widgetId);
            }

        }
    }

    public static void cancelAlarm(Context context, String trackingCode) {
        // The parcel is looked up only for its widget id extra; finding the scheduled alarm
        // depends on the URI, action and component.
        TrackedParcel info = App.getDatabase().getParcelByTracking(trackingCode);
        Log.d("Bug check cancelAlarmManager widgetID: ", trackingCode);
        Uri uri = TrackingUris.buildTrackingUri(trackingCode, context);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent myIntent = new Intent(context, BelpostTrackerWidgetProvider.class);
        myIntent.setAction("me.empirical.android.widget.belposttracker.UPDATE_ONE_WIDGET");
        myIntent.setData(uri);
        myIntent.putExtra("me.empirical.android.widget.belposttracker.TRACKING_CODE", trackingCode);
        myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, info.getWidgetId());
        // FLAG_UPDATE_CURRENT returns the existing matching PendingIntent if there is one, so the
        // cancel below reaches the alarm that was set earlier.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (am != null) {
            am.cancel(pending);
        }
        // Cancelled too, so that setAlarmForWidget's FLAG_NO_CREATE check no longer finds it.
        pending.cancel();
        Log.d("cancelAlarmManager",
                "Cancelled Alarm. Action = me.empirical.android.widget.belposttracker.UPDATE_ONE_WIDGET URI = " + uri);
    }

    public static void setAlarm(Context context, TrackedParcel parcel) {
        String trackNumber = parcel.getTrackingCode();
        Integer widgetId = parcel.getWidgetId();
        // Cancelling depends on this URI being equal to the one TrackingUris.buildTrackingUri
        // builds for the same code, because cancelAlarm and restoreAlarms use that one.
        Uri uri = BelpostTrackerWidgetProvider.getTrackingUri(trackNumber, context);
        Intent myIntent = new Intent(context, BelpostTrackerWidgetProvider.class);
        myIntent.setAction("me.empirical.android.widget.belposttracker.UPDATE_ONE_WIDGET");
        myIntent.setData(uri);
        myIntent.putExtra("me.empirical.android.widget.belposttracker.TRACKING_CODE", trackNumber);
        myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        boolean alarmUp = (PendingIntent.getBroadcast(context, 0, myIntent, PendingIntent.FLAG_NO_CREATE) != null);
        // Any previous alarm for this URI is cancelled before a new one is set, so a changed
        // interval does not leave the old schedule running.
        if (alarmUp && am != null) {
            am.cancel(pending);
        }

        int updateInterval = parcel.getUpdateTime();
        // An interval of -2 schedules nothing, so after the cancel above the parcel has no alarm.
        if (updateInterval != -2 && am != null) {
            long currentTimeIn = System.currentTimeMillis();
            // AlarmManager reads the interval as milliseconds: 3600000 fires first one hour after
            // now and then every hour.
            am.setRepeating(AlarmManager.RTC_WAKEUP, currentTimeIn + updateInterval, updateInterval, pending);
            Log.d("Ok Button",
                    "Created Alarm. Action = me.empirical.android.widget.belposttracker.UPDATE_ONE_WIDGET URI = " + uri
                    + " Seconds = " + updateInterval);
        }
    }

    private static void setAlarmForWidget(String trackNumber, Context context, int updateInterval, int mAppWidgetId) {
        Log.d("Bug check", "setAlarmForWidget: " + trackNumber);
        Uri uri = TrackingUris.buildTrackingUri(trackNumber, context);
        Intent myIntent = new Intent(context, BelpostTrackerWidgetProvider.class);
        myIntent.setAction("me.empirical.android.widget.belposttracker.UPDATE_ONE_WIDGET");
        myIntent.setData(uri);
        myIntent.putExtra("me.empirical.android.widget.belposttracker.TRACKING_CODE", trackNumber);
        myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        // FLAG_NO_CREATE only probes and returns null when no matching PendingIntent exists, so an
        // alarm that is already up is not scheduled again.
        boolean alarmUp = (PendingIntent.getBroadcast(context, 0, myIntent, PendingIntent.FLAG_NO_CREATE) != null);
        if (!alarmUp) {
            PendingIntent pending = PendingIntent.getBroadcast(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // With -2 the PendingIntent has still been created but no alarm is set, so later calls
            // for this code find it and skip.
            if (updateInterval != -2 && am != null) {
                long currentTimeIn = System.currentTimeMillis();
                am.setRepeating(AlarmManager.RTC_WAKEUP, currentTimeIn + updateInterval, updateInterval, pending);
                Log.d("Bug check",
                        "Created Alarm. Action = me.empirical.android.widget.belposttracker.UPDATE_ONE_WIDGET URI = "
                        + uri + " Seconds = " + updateInterval);
            }
            Log.d("Bug check", "setAlarmForWidget: ALARM SET!");
        }
    }
}
