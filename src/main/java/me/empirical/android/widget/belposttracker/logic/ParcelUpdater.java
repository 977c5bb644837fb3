/*
 * Refreshes one parcel's stored history. It fetches events through App.logic, keeps the ones not
 * already in the database, and appends them in sorted order. The placeholder text "Not found,
 * please try again later" gets special handling: a not-found result is stored only while nothing
 * real is stored, and it is wiped when new events arrive. updateTracking returns the last new
 * event in sorted order, or a "noupdate" event when nothing was added.
 */
package me.empirical.android.widget.belposttracker.logic;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.TrackingEvent;
import me.empirical.android.widget.belposttracker.utils.ParcelPreferences;

import unnamed.ParcelDatabase;

public class ParcelUpdater {
    //returns the web items that are not yet in the DB list
    private static List<TrackingEvent> diffNewItems(List<TrackingEvent> dataArrayDB, List<TrackingEvent> dataArrayWeb) {
        List<TrackingEvent> row =  new ArrayList<>();
        // A lone web placeholder counts as new only when the database is empty or holds just the
        // placeholder. Any other stored history ignores it, so a failed lookup never adds a
        // placeholder after real events.
        if (dataArrayWeb.size() == 1 && dataArrayWeb.get(0).getText().equals("Not found, please try again later") && dataArrayDB.size() == 0) return dataArrayWeb;
        if (dataArrayWeb.size() == 1 && dataArrayWeb.get(0).getText().equals("Not found, please try again later") && dataArrayDB.size() == 1 &&  dataArrayDB.get(0).getText().equals("Not found, please try again later")) return dataArrayWeb;
        if (dataArrayWeb.size() == 1 && dataArrayWeb.get(0).getText().equals("Not found, please try again later")) return row;
        // Membership uses List.contains, so what counts as already stored depends on
        // TrackingEvent.equals.
        for(int i = 0; i < dataArrayWeb.size(); i++) if(!dataArrayDB.contains(dataArrayWeb.get(i))) row.add(dataArrayWeb.get(i));
        return row;
    }

    public static TrackingEvent updateTracking(String trackingNumber, Context context) {
        List<TrackingEvent> dataWeb = loadWebItems(trackingNumber, context);
        Log.d(":doUpdateTask", "midle");
        TrackingEvent last = storeUpdates(dataWeb, trackingNumber, context);
        Log.d(":doUpdateTask", "ended");
        return last;
    }

    //insert new web data into DB and return the latest item
    private static TrackingEvent storeUpdates(List<TrackingEvent> dataWeb, String trackingNumber, Context context) {
        Log.d(":databaseUpdate", "started");
        ParcelDatabase parcelDatabase = App.getDatabase();
        List<TrackingEvent> trackEventsDB = parcelDatabase.getStatusesByTracking(trackingNumber);
        List<TrackingEvent> newArray = diffNewItems(trackEventsDB, dataWeb);
        Log.d(":databaseUpdate = ", trackEventsDB.size() + "need to store " + newArray.size());
        if (newArray.size()>0) {

            // If the stored statuses include the placeholder, they are deleted along with the
            // cached status in preferences before the new rows are added. For example, database
            // [placeholder] plus web [placeholder] deletes the old row and stores one fresh
            // placeholder.
            if(containsNotFound(trackEventsDB)) {
                parcelDatabase.deleteStatuses(trackingNumber);
                ParcelPreferences.clearParcelStatus(context, trackingNumber);
            }

            // Sorting uses TrackingEvent's natural order, and the last element after sorting is
            // what updateTracking returns.
            Collections.sort(newArray);
            for (TrackingEvent item : newArray){
                parcelDatabase.addStatusRow(item, trackingNumber);
            }
            Log.d(":databaseUpdate", "ended");
            return newArray.get(newArray.size() - 1);
        } else {
            Log.d(":databaseUpdate", "ended no update");
            // The "noupdate" text, dated now, signals that nothing was stored.
            return new TrackingEvent(new Date(), "noupdate", "");
        }
    }

    private static boolean containsNotFound(List<TrackingEvent> array){
        for(TrackingEvent item : array)
            if(item.getText().equals("Not found, please try again later")) {
                return true;
            }
        return false;
    }

    private static List<TrackingEvent> loadWebItems(String trackingNumber, Context context) {
        return App.logic.getTrackingItems(trackingNumber, context);
    }
}
