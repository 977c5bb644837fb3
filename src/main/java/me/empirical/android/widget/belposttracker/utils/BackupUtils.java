/*
 * Builds the backup document in memory from the database and the default preferences, writes it as
 * UTF-8 text, and on import reads the file whole and applies it one parcel at a time. Both methods
 * go through getBackupFile, so they use the same path, and each export overwrites the last. I/O
 * and JSON failures are caught, logged and reported with the same toast. Preference edits are
 * committed only after the loop, so a failure partway through an import keeps the database changes
 * of entries already applied but drops all their preference changes.
 */
package me.empirical.android.widget.belposttracker.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;
import java.util.Map;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.TrackedParcel;
import me.empirical.android.widget.belposttracker.beans.TrackingEvent;

import unnamed.ParcelDatabase;
import unnamed.R;

/**
 * Writes every parcel, with its record, its events and its preferences, to one JSON file in the
 * app's external files folder, and reads it back:
 * {"parcels":[{"trackingCode":..., "parcelName":..., "updateTime":..., "widgetId":...,
 * "marked":..., "active":..., "events":[{"date":..., "text":..., "description":..., "rank":...}],
 * "preferences":{prefix: value}}]}
 */
public class BackupUtils {
    private static final String FILE_NAME = "parcels_backup.json";

    private static File getBackupFile(Activity activity) {
        return new File(activity.getExternalFilesDir(null), FILE_NAME);
    }

    public static void exportData(Activity activity) {
        File file = getBackupFile(activity);
        try {
            ParcelDatabase database = App.getDatabase();
            // Read once as a map; each value keeps its stored type (String, Integer, Long) and
            // goes into the JSON as that type.
            Map<String, ?> prefs = PreferenceManager.getDefaultSharedPreferences(activity).getAll();
            JSONArray parcels = new JSONArray();
            for (TrackedParcel parcel : database.getAllParcelInfos()) {
                String code = parcel.getTrackingCode();
                JSONObject item = new JSONObject();
                item.put("trackingCode", code);
                item.put("parcelName", parcel.getParcelName());
                item.put("updateTime", parcel.getUpdateTime());
                // org.json's put drops a key whose value is null, so a parcel with no widget id or
                // name is written without that key. importData reads widgetId with getInt and
                // would then reject the file, while a missing parcelName reads back as "".
                item.put("widgetId", parcel.getWidgetId());
                item.put("marked", parcel.isMarked());
                item.put("active", parcel.isActive());

                JSONArray events = new JSONArray();
                for (TrackingEvent event : database.getStatusesByTracking(code)) {
                    JSONObject eventItem = new JSONObject();
                    // Epoch milliseconds, so importData can rebuild the Date with getLong.
                    eventItem.put("date", event.getDate().getTime());
                    eventItem.put("text", event.getText());
                    eventItem.put("description", event.getDescription());
                    // Kept because importData reads rank 0 as an event that was already read.
                    eventItem.put("rank", event.getRank());
                    events.put(eventItem);
                }
                item.put("events", events);

                JSONObject preferences = new JSONObject();
                for (String prefix : ParcelPreferences.ALL_PREFIXES) {
                    // Only keys that exist are copied, under the bare prefix, so an import can
                    // append whatever code the entry carries. A parcel with no stored values gets
                    // an empty object, which the import still requires.
                    if (prefs.containsKey(prefix + code)) {
                        preferences.put(prefix, prefs.get(prefix + code));
                    }
                }
                item.put("preferences", preferences);
                parcels.put(item);
            }
            JSONObject root = new JSONObject();
            root.put("parcels", parcels);

            // UTF-8 is named explicitly because importData decodes with UTF-8, so names in any
            // script survive whatever the device default is.
            Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            try {
                writer.write(root.toString());
            } finally {
                // Closed in finally so the file is released even when write throws; that
                // IOException then reaches the catch below.
                writer.close();
            }
            Toast.makeText(activity, activity.getString(R.string.backupExported, file.getPath()), Toast.LENGTH_LONG).show();
        } catch (IOException | JSONException e) {
            Log.e("exportData", "" + e);
            Toast.makeText(activity, activity.getString(R.string.backupFailed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A parcel in the file replaces the stored parcel with the same code; other stored parcels
     * stay. Each imported active parcel gets its alarm, and the shown lists reload.
     */
    public static void importData(Activity activity) {
        File file = getBackupFile(activity);
        try {
            StringBuilder text = new StringBuilder();
            // readLine drops line breaks, and that loses nothing: JSONObject.toString writes no
            // line breaks of its own, and breaks inside strings are escaped.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    text.append(line);
                }
            } finally {
                reader.close();
            }

            ParcelDatabase database = App.getDatabase();
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            // A root without a parcels array throws here, before any stored data is touched.
            JSONArray parcels = new JSONObject(text.toString()).getJSONArray("parcels");
            for (int i = 0; i < parcels.length(); i++) {
                JSONObject item = parcels.getJSONObject(i);
                String code = item.getString("trackingCode");
                // Read before the stored parcel is replaced, so that a bad entry changes nothing.
                TrackedParcel parcel = new TrackedParcel()
                        .setTrackingCode(code)
                        .setParcelName(item.optString("parcelName"))
                        .setUpdateTime(item.getInt("updateTime"))
                        .setWidgetId(item.getInt("widgetId"))
                        .setMarked(item.getBoolean("marked"))
                        .setActive(item.getBoolean("active"));
                JSONArray events = item.getJSONArray("events");
                JSONObject preferences = item.getJSONObject("preferences");

                // The record and its events are both deleted first, so an entry replaces rather
                // than merges, and importing the same file twice gives no duplicate events.
                database.deleteParcel(code);
                database.deleteStatuses(code);
                database.addParcel(parcel);
                // setAlarm cancels and sets: a parcel deleted earlier still leaves its alarm intent.
                if (parcel.isActive()) {
                    AlarmScheduler.setAlarm(activity, parcel);
                }

                // A malformed event throws after the record was replaced, leaving this parcel with
                // only the events added before it.
                for (int j = 0; j < events.length(); j++) {
                    JSONObject eventItem = events.getJSONObject(j);
                    TrackingEvent event = new TrackingEvent(new Date(eventItem.getLong("date")),
                            eventItem.optString("text"), eventItem.optString("description"));
                    // A null text or place was left out of the file and reads back as "".
                    // addStatusRow stores every event unread, so read ones are marked again.
                    database.addStatusRow(event, code);
                    if (eventItem.getInt("rank") == 0) {
                        database.markStatusRead(event, code);
                    }
                }

                // Clearing every prefix first means a value missing from the file does not linger
                // from the stored parcel.
                for (String prefix : ParcelPreferences.ALL_PREFIXES) {
                    editor.remove(prefix + code);
                }
                // Each typed put must match how ParcelPreferences reads that key (getString,
                // getLong, getInt); a value stored under a different type makes that read throw
                // ClassCastException.
                if (preferences.has(ParcelPreferences.NAME_PREFIX)) {
                    editor.putString(ParcelPreferences.NAME_PREFIX + code, preferences.getString(ParcelPreferences.NAME_PREFIX));
                }
                if (preferences.has(ParcelPreferences.POST_OFFICE_PREFIX)) {
                    editor.putString(ParcelPreferences.POST_OFFICE_PREFIX + code, preferences.getString(ParcelPreferences.POST_OFFICE_PREFIX));
                }
                if (preferences.has(ParcelPreferences.EVENT_TIME_PREFIX)) {
                    editor.putLong(ParcelPreferences.EVENT_TIME_PREFIX + code, preferences.getLong(ParcelPreferences.EVENT_TIME_PREFIX));
                }
                if (preferences.has(ParcelPreferences.STATUS_PREFIX)) {
                    editor.putInt(ParcelPreferences.STATUS_PREFIX + code, preferences.getInt(ParcelPreferences.STATUS_PREFIX));
                }
                if (preferences.has(ParcelPreferences.START_DATE_PREFIX)) {
                    editor.putLong(ParcelPreferences.START_DATE_PREFIX + code, preferences.getLong(ParcelPreferences.START_DATE_PREFIX));
                }
            }
            // One commit covers the preference edits of every entry and runs only after every
            // entry was applied.
            editor.commit();

            // A local broadcast reaches only receivers inside this app that are registered for
            // this action.
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("me.empirical.android.widget.belposttracker.logic.UPDATE_UI"));
            Toast.makeText(activity, activity.getString(R.string.backupImported), Toast.LENGTH_LONG).show();
        } catch (IOException | JSONException e) {
            Log.e("importData", "" + e);
            Toast.makeText(activity, activity.getString(R.string.backupFailed), Toast.LENGTH_LONG).show();
        }
    }
}
