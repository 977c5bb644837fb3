package me.empirical.android.widget.belposttracker.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;

import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;

import unnamed.R;

/**
 * One notification per parcel, tagged with its tracking code, on the channel App creates.
 */
public class NotificationHelper {
    private static final int NOTIFICATION_ID = 1;

    /**
     * The window may cross midnight: from 82,800 (23:00) to 25,200 (07:00) covers 23:30 and 06:00.
     */
    private static boolean isSilentTime(NotificationSettings settings) {
        if (!settings.isSilentHoursEnabled()) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int seconds = now.get(Calendar.HOUR_OF_DAY) * 60 * 60
                + now.get(Calendar.MINUTE) * 60
                + now.get(Calendar.SECOND);
        int from = settings.getSilentHoursFrom();
        int end = settings.getSilentHoursEnd();
        if (from <= end) {
            return seconds >= from && seconds < end;
        }
        return seconds >= from || seconds < end;
    }

    /**
     * Shows nothing when notifications are switched off. In silent hours the notification is shown
     * without sound, vibration or light.
     */
    public static void showParcelNotification(Context context, String name, String text, String trackingCode) {
        NotificationSettings settings = NotificationSettingsLoader.loadSettings(context);
        if (!settings.isNotificationsEnabled()) {
            return;
        }

        Intent intent = new Intent(context, BelpostTrackerMainActivity.class);
        intent.putExtra("me.empirical.android.widget.belposttracker.CLICKED_NOTIFICATION", true);
        intent.putExtra("me.empirical.android.widget.belposttracker.TRACKING_CODE", trackingCode);
        // The activity reads these extras only when it is created anew.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A request code per parcel keeps each notification's extras apart.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, trackingCode.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        int defaults = 0;
        if (!isSilentTime(settings)) {
            if (settings.isSoundEnabled()) {
                defaults |= Notification.DEFAULT_SOUND;
            }
            if (settings.isVibrationEnabled()) {
                defaults |= Notification.DEFAULT_VIBRATE;
            }
            if (settings.isLedEnabled()) {
                defaults |= Notification.DEFAULT_LIGHTS;
            }
        }

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, context.getPackageName() + "_PACKAGE_CHANNEL")
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(name)
                        .setContentText(text)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setDefaults(defaults);
        // On a channel (API 26+) the defaults are ignored; a group child that leaves alerting to
        // its group's summary is posted without sound, vibration or light.
        if (defaults == 0) {
            builder.setGroup(trackingCode).setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY);
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(trackingCode, NOTIFICATION_ID, builder.build());
    }

    public static void cancelParcelNotification(String trackingCode, Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(trackingCode, NOTIFICATION_ID);
    }

    /**
     * Vibrates once, unless notifications or vibration are switched off or it is silent time.
     */
    public static void vibrate(Context context, String trackingCode) {
        NotificationSettings settings = NotificationSettingsLoader.loadSettings(context);
        if (!settings.isNotificationsEnabled() || !settings.isVibrationEnabled() || isSilentTime(settings)) {
            return;
        }
        Log.d("vibrate", "status changed: " + trackingCode);
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500);
    }
}
