/*
 * Receives widget broadcasts and keeps each widget in step with its parcel. onReceive does its own
 * dispatch without calling super. On boot it restores alarms, redraws all widgets from stored
 * data, then refreshes each widget through onUpdate. Update broadcasts refresh one code or redraw
 * everything, and time ticks redraw only. Widgets map to tracking codes through the App database,
 * and refreshes run as UpdateParcelTask instances on the serial executor.
 */
package me.empirical.android.widget.belposttracker.ui;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.TrackedParcel;
import me.empirical.android.widget.belposttracker.logic.UpdateParcelTask;
import me.empirical.android.widget.belposttracker.utils.AlarmScheduler;
import me.empirical.android.widget.belposttracker.utils.ParcelPreferences;
import me.empirical.android.widget.belposttracker.utils.ResourceIds;
import me.empirical.android.widget.belposttracker.utils.TrackedUriStore;
import me.empirical.android.widget.belposttracker.utils.TrackingUris;
import me.empirical.android.widget.belposttracker.utils.WidgetUpdater;

import unnamed.ParcelDatabase;

public class BelpostTrackerWidgetProvider extends AppWidgetProvider {

    /**
     * Registers the code in TrackedUriStore before building its URI, so each URI handed out is
     * also recorded.
     */
    public static Uri getTrackingUri(String trackingCode, Context context) {
        TrackedUriStore.addTrackedUri(trackingCode, context);
        return TrackingUris.buildTrackingUri(trackingCode, context);
    }

    /**
     * Redraws every attached widget from stored parcel info without fetching. Parcels marked
     * noWidgetId are skipped.
     */
    private void restoreAllWidgets(Context context) {
        Log.d("BelpostTrackerWidgetProvider:restoreAllWidgetsFromPrefs", "started");

        List<TrackedParcel> parcels = App.getDatabase().getAllParcelInfos();

        for (TrackedParcel parcel : parcels) {
            // The noWidgetId sentinel marks parcels that were never shown on a widget or whose
            // widget was removed.
            int widgetId = parcel.getWidgetId();
            if (widgetId != ResourceIds.noWidgetId.intValue()) {
                restoreOneWidget(parcel.getTrackingCode(), context, widgetId);
            }
        }

        Log.d("BelpostTrackerWidgetProvider:restoreAllWidgetsFromPrefs", "ended");
    }

    /**
     * Finds the code linked to a widget id in the database, then refreshes by code.
     */
    private void updateWidgetById(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        String parcelId =
                App.getDatabase()
                        .getParcelByWidgetId(appWidgetId)
                        .getTrackingCode();
        updateWidgetByCode(context, appWidgetManager, parcelId);
    }

    @SuppressLint("NewApi")
    private void updateWidgetByCode(
            Context context,
            AppWidgetManager appWidgetManager,
            String code) {
        Log.d("updateAppWidget", "Updated ID: " + code);

        UpdateParcelTask updateParcelTask = new UpdateParcelTask();

        // SERIAL_EXECUTOR runs the tasks one after another, so refreshes of several widgets never
        // overlap.
        updateParcelTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, context, code);
    }

    /**
     * Cancels the code's alarm and drops its tracked URI; the database row is not touched here.
     */
    public static void removeWidgetData(Context context, String code) {
        AlarmScheduler.cancelAlarm(context, code);
        TrackedUriStore.removeTrackedUri(code, context);
    }

    private void restoreOneWidget(
            String code,
            Context context, 
            int widgetId) {
        Log.d(
                "BelpostTrackerWidgetProvider:restoreOneWidgetFromPrefs",
                "started. WidgetId: " + code
        );

        // Draws the widget from the info saved for this code in ParcelPreferences.
        WidgetUpdater.updateWidget(ParcelPreferences.loadParcelInfo(context, code), context, widgetId, code);

        Log.d("BelpostTrackerWidgetProvider:restoreOneWidgetFromPrefs", "ended");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        ParcelDatabase db = App.getDatabase();

        super.onDeleted(context, appWidgetIds);
        for (int value : appWidgetIds) {
            // Remove the widget ID association from the parcel, keeping the parcel itself.
            db.clearWidgetId(db.getParcelByWidgetId(value).getTrackingCode());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Bug check", "BelpostTrackerWidgetProvider.onReceive()");

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName belpostWidget = new ComponentName(context.getPackageName(), 
						BelpostTrackerWidgetProvider.class.getName());
        // All ids of this provider are read for every broadcast; only the boot branch uses them.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(belpostWidget);
        
        String action = intent.getAction();
        
        Log.d("onReceive", "action: " + action);
        
        if (action != null && action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            Log.d("Bug check", "bootComplete.onReceive() - ");

            Log.d("BOOT_COMPLETED_ACTION", "started: ");
            
            Log.d("Bug check", "bootComplete.onReceive() - all widgets ids" + appWidgetIds);
            
            AlarmScheduler.restoreAlarms(context);
            restoreAllWidgets(context);
            
            // Runs after redrawing from stored data, so widgets show the last known state while
            // fresh updates run.
            onUpdate(context, appWidgetManager, appWidgetIds);
        } else if ((action != null && action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) ||
                "me.empirical.android.widget.belposttracker.UPDATE_ONE_WIDGET".equals(action)) {

            // A broadcast without this extra reads 0, which is not positive, so it is handled by
            // the sentinel check below.
            int appWidgetID = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            Log.d("Bug check widgetID: ", Integer.toString(appWidgetID));

            String code;

            // A positive widget id, or the noWidgetId sentinel, updates the single
            // code from the extra. Any other id redraws all widgets and restores alarms instead.
            if (appWidgetID > 0) {
                code = intent.getStringExtra("me.empirical.android.widget.belposttracker.TRACKING_CODE");
                Log.d("if works: ", Integer.toString(appWidgetID));
            } else if (appWidgetID == ResourceIds.noWidgetId.intValue()) {
                code = intent.getStringExtra("me.empirical.android.widget.belposttracker.TRACKING_CODE");
            } else {
                restoreAllWidgets(context);
                AlarmScheduler.restoreAlarms(context);
                return;
            }

            updateWidgetByCode(context, appWidgetManager, code);
        } else if (action != null && action.equals(Intent.ACTION_TIME_TICK)) {
            // Time ticks only redraw from stored data; no update task is started.
            restoreAllWidgets(context);
        } else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            // The deleted id is passed on to onDeleted only when the extra is present.
            final Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                final int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
                onDeleted(context, new int[]{appWidgetId});
            }
        } else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
            onEnabled(context);
        } else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
            onDisabled(context);
        }
    }

    /**
     * Called by the system with the ids to refresh and from the boot branch with every installed
     * id; each id starts its own update task.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Logs the count of all installed widgets, which may differ from the number of ids passed
        // in.
        Log.d("Bug check", "BelpostTrackerWidgetProvider.onUpdate() - number of ids: " + appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(),
                BelpostTrackerWidgetProvider.class.getName())).length);

        final int n = appWidgetIds.length;

        Log.d("onUpdate", "called, number of instances " + n);

        for (int i = 0; i < n; ++i) {
            int appWidgetId = appWidgetIds[i];
            updateWidgetById(context, appWidgetManager, appWidgetId);
        }
    }
}
