/*
 * Refreshes one parcel in the background and then updates the UI. runUpdate runs on a worker
 * thread. With a network it fetches new events through ParcelUpdater and turns the result into a
 * ParcelInfo with PostStatusResolver; offline it builds a yellow "tap to update" NO_UPDATE result.
 * In either case it deactivates the parcel and cancels its alarm once a delivered status is
 * stored. showResult runs on the main thread. It compares the result with the ParcelInfo saved in
 * preferences to decide whether to notify, vibrate or broadcast a UI refresh. It then saves the
 * new info, updates any bound widget and stops the spinner or dialog. The fields carry the context
 * and UI handles from the first step to the second.
 */
package me.empirical.android.widget.belposttracker.logic;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;

import java.util.Date;
import java.util.List;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.ParcelInfo;
import me.empirical.android.widget.belposttracker.beans.ParcelStatus;
import me.empirical.android.widget.belposttracker.beans.TrackedParcel;
import me.empirical.android.widget.belposttracker.beans.TrackingEvent;
import me.empirical.android.widget.belposttracker.utils.AlarmScheduler;
import me.empirical.android.widget.belposttracker.utils.NetworkUtils;
import me.empirical.android.widget.belposttracker.utils.NotificationHelper;
import me.empirical.android.widget.belposttracker.utils.ParcelPreferences;
import me.empirical.android.widget.belposttracker.utils.ResourceIds;
import me.empirical.android.widget.belposttracker.utils.WidgetUpdater;

import unnamed.R;
import unnamed.ParcelDatabase;

public class UpdateParcelTask extends AsyncTask {
    private Context context;
    private String trackingCode;
    private SwipeRefreshLayout swipeRefresh = null;
    private ProgressDialog progressDialog = null;


    /**
     * For a NOT_SPECIFIED status, the text is the stored event that matches the info's date; any
     * other status uses its string resource.
     */
    private String getStatusText(ParcelInfo newInfo, String trackingNumber) {
        String statusText;
        if(ParcelStatus.NOT_SPECIFIED.equals(newInfo.getStatus())) {
            Date updated = newInfo.getDate();
            statusText = App.getDatabase().findEvent(trackingNumber, updated);
        } else {
            statusText =  context.getResources().getString(newInfo.getStatus().getTextResId());
        }
        return statusText;
    }

    /**
     * Once App.logic finds a delivered status among the stored events, the parcel's alarm is
     * cancelled and the parcel is marked inactive with 0.
     */
    private void syncStoredItems(ParcelDatabase parcelDatabase, String trackingCode) {
        List<TrackingEvent> items = parcelDatabase.getStatusesByTracking(trackingCode);
        if(App.logic.hasDeliveredStatus(context, items)) {
            AlarmScheduler.cancelAlarm(context, trackingCode);
            parcelDatabase.setParcelActive( trackingCode, 0);
        }
    }

    /**
     * Two NOTHING_FOUND infos never count as a change, even though placeholder dates differ on
     * every fetch, so repeated not-found results do not notify. Otherwise any difference in date,
     * text or status counts as a change.
     */
    private boolean hasChanged(ParcelInfo oldInfo, ParcelInfo newInfo) {
        if(ParcelStatus.NOTHING_FOUND.equals(oldInfo.getStatus())
                && ParcelStatus.NOTHING_FOUND.equals(newInfo.getStatus())){
            return false;
        }
        if(!oldInfo.getDate().equals(newInfo.getDate())) return true;
        if(!oldInfo.getText().equals(newInfo.getText())) return true;
        if( !oldInfo.getStatus().equals(newInfo.getStatus())) return true;
        return false;
    }

    /**
     * Arguments are the Context and the tracking code, then optionally either a SwipeRefreshLayout
     * as the third of three, or a ProgressDialog as the fourth of four. With four arguments, the
     * third is ignored.
     */
    protected ParcelInfo runUpdate(Object... params) {
        Log.d("Bug check", "UpdateTask.doInBackground() started: ");

        context = (Context) params[0];
        trackingCode = (String) params[1];
        if(params.length==3) {
            swipeRefresh = (SwipeRefreshLayout) params[2];
        } else if(params.length==4){
            progressDialog = (ProgressDialog) params[3];
        }

        ParcelDatabase parcelDatabase = App.getDatabase();
        TrackedParcel trackedParcel = parcelDatabase.getParcelByTracking(trackingCode);
        // The parcel row is expected to exist; its name is copied onto the result.
        String parcelName = trackedParcel.getParcelName();

        Log.d("doInBackground", "retrieve: me.empirical.android.widget.belposttracker.TRACKING_CODE_" + trackingCode + " parcel name: " + trackedParcel.getParcelName() + " widgetID:" + trackedParcel.getWidgetId() + " undateTime:" + trackedParcel.getUpdateTime());

        ParcelInfo newInfo = null;
        if (NetworkUtils.isNetworkAvailable(context)) {
            Log.d("doInBackground", "if runned!");

            TrackingEvent updateResult = ParcelUpdater.updateTracking(trackingCode, context);
            newInfo = PostStatusResolver.toStatusItem(updateResult);
        } else {
            Log.d("doInBackground", "else runned!");

            String text = context.getResources().getString(R.string.tapToUpdate);
            // The offline result is dated 0 (the epoch) and has status NO_UPDATE, so showResult
            // skips comparing, saving and notifying.
            newInfo = new ParcelInfo(ParcelStatus.NO_UPDATE, text, new Date(0), Color.YELLOW);
        }

        // The delivered check also runs offline, over whatever statuses are already stored.
        syncStoredItems(parcelDatabase, trackingCode);
        newInfo.setParcelName(parcelName);
        return newInfo;
    }

    protected void showResult(ParcelInfo newInfo) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // A NO_UPDATE result leaves the saved state, notifications and widget untouched; only the
        // spinner or dialog is stopped.
        if (!ParcelStatus.NO_UPDATE.equals(newInfo.getStatus())) {
            int currentStatus = newInfo.getStatus().getCode();
            String prevCode = "me.empirical.android.widget.belposttracker.PARCEL_STATUS_" + trackingCode;
            // The key joins a fixed prefix and the tracking code; a missing entry reads as
            // NOTHING_FOUND's code.
            int previousStatus = sharedPreferences
                    .getInt(
                            prevCode,
                            ParcelStatus.NOTHING_FOUND.getCode()
                    );
            boolean showNotification = false;
            // The comparison uses the info saved by the previous run, which is overwritten below,
            // so one change notifies only once.
            ParcelInfo oldInfo = ParcelPreferences.loadParcelInfo(context, trackingCode);

            if (hasChanged(oldInfo, newInfo)) {
                //notify if the status has changed
                showNotification = true;
            }

            Log.d("checkpreviousStatus ", previousStatus + "current status" + currentStatus);
            // When App.isMainActivityVisible() is true, a change triggers a UI broadcast and a
            // vibration instead of a notification.
            if (showNotification && !App.isMainActivityVisible()) {
                String statusText = getStatusText(newInfo, trackingCode);
                String parcelName = newInfo.getParcelName();
                NotificationHelper.showParcelNotification(context, parcelName, statusText, trackingCode);
            } else if (showNotification && App.isMainActivityVisible()) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("me.empirical.android.widget.belposttracker.logic.UPDATE_UI"));
                NotificationHelper.vibrate(context, trackingCode);
            } else if (App.isMainActivityVisible()) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("me.empirical.android.widget.belposttracker.logic.UPDATE_UI"));
            }

            Log.d("Bug check", "current status: " + context.getString(newInfo.getStatus().getTextResId()));

            ParcelDatabase parcelDatabase = App.getDatabase();
            // The new info replaces the saved one here, so it becomes the baseline for the next
            // run's hasChanged.
            ParcelPreferences.saveParcelInfo(newInfo, context, trackingCode);

            TrackedParcel trackedParcel = parcelDatabase.getParcelByTracking(trackingCode);
            // A widget id equal to ResourceIds.noWidgetId skips the widget update.
            if (trackedParcel.getWidgetId() != ResourceIds.noWidgetId) {
                WidgetUpdater.updateWidget(newInfo, context, trackedParcel.getWidgetId(), trackingCode);
                Log.d("onPostExecute", "Update widget with ID: " + trackedParcel.getWidgetId());
            }
        }

        // Any exception while stopping the spinner or dialog is ignored, and both handles are
        // cleared in every case, so the task holds no UI references afterwards.
        try {
            if (swipeRefresh != null && swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        } catch (Exception e) {
        } finally {
            swipeRefresh = null;
            progressDialog = null;
        }
        // This calls AsyncTask's own onPostExecute directly, not this class's override.
        super.onPostExecute(newInfo);
    }

    /**
     * doInBackground runs runUpdate on a worker thread, and onPostExecute hands its ParcelInfo to
     * showResult on the main thread.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return runUpdate(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((ParcelInfo) result);
    }

}
