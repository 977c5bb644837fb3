/*
 * Background task that removes one parcel from every place it is kept: its database row and
 * statuses, its preferences, its widget data and any bound widget id, and then its remote
 * registration through the active tracker. Callers pass the Context and then the tracking code as
 * execute arguments.
 */
package me.empirical.android.widget.belposttracker.logic;

import android.appwidget.AppWidgetHost;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.TrackedParcel;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerWidgetProvider;
import me.empirical.android.widget.belposttracker.utils.ParcelPreferences;

import unnamed.ParcelDatabase;

public class DeleteParcelTask extends AsyncTask {

    protected Void runDelete(Object... params) {
        Log.e("DeleteTask", "started");

        Context context = (Context) params[0];
        String trackingCode = (String) params[1];
        ParcelDatabase parcelDatabase = App.getDatabase();
        // The record is read before the row is deleted, so its widget id is still available for
        // the check below.
        TrackedParcel record = parcelDatabase.getParcelByTracking(trackingCode);
        parcelDatabase.deleteParcel(trackingCode);
        parcelDatabase.deleteStatuses(trackingCode);
        ParcelPreferences.deleteParcel(context, trackingCode);
        BelpostTrackerWidgetProvider.removeWidgetData(context, trackingCode);

        // Only a positive widget id is released through AppWidgetHost; a null or zero id skips
        // this step.
        if (record.getWidgetId() != null && record.getWidgetId() > 0) {
            AppWidgetHost host = new AppWidgetHost(context, 0);
            host.deleteAppWidgetId(record.getWidgetId());
        }

        // The remote deletion runs last, through whatever tracker App.logic holds; with
        // PostTracker this also clears the code's local registration flag.
        App.logic.deleteItem(context, trackingCode);

        Log.e("DeleteTask", "ended");
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runDelete(params);
    }
}
