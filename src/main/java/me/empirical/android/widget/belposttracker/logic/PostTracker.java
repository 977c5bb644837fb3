/*
 * Tracker implementation backed by the remote mobile API. getTrackingItems first makes sure the
 * device is signed in and the tracking code is registered. It then fetches the history JSON and
 * turns each operation into a TrackingEvent with a date read as UTC, a description from
 * PostItemStatus and an address. A fetch that yields no events becomes the single placeholder
 * event that ParcelUpdater recognizes. An error reply resets the registrations and causes one
 * re-registration and one retry. deleteItem clears the local flag and asks the server to forget
 * the code.
 */
package me.empirical.android.widget.belposttracker.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import me.empirical.android.widget.belposttracker.beans.TrackingEvent;
import me.empirical.android.widget.belposttracker.logic.json.HistoryItem;
import me.empirical.android.widget.belposttracker.logic.json.JsonHelper;

import unnamed.DeviceInfoFactory;
import unnamed.RegistrationPrefs;

public class PostTracker extends BaseTracker {
    private final static String TRACKING_URL_PREFIX = "https://mobileapp." + "" + "russ" + "ian" + "pos" +
            "t." +
            "ru" + "/mobi" + "le-api/met" + "hod/" + DeviceInfoFactory.appVersion + "/tr" +
            "a" + "ck." + "item" +
            ".g" + "et?" + "rp" +
            "oId=";

    /**
     * Formats the current time in the device's default time zone, unlike parseDate, which reads
     * server dates as UTC. A new formatter is created on each call, so no SimpleDateFormat
     * instance is shared.
     */
    public static String currentTimestamp() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        return simpleDateFormat.format(new Date());
    }

    @SuppressLint("SimpleDateFormat")
    private Date parseDate(String dataStr, String dateFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        try {
            // Server dates carry no zone and are read as UTC; a string that cannot be parsed logs
            // a warning and returns null.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf.parse(dataStr);
        } catch (ParseException e) {
            Log.w("getDateByString", "can't parse date. String for parse: " + dataStr + " tried pattern = " + dateFormat + " " + e.getMessage());
        }
        return null;
    }

    private List<TrackingEvent> loadItems(String trackingNumber, Context context) {
        return loadItemsSafely(trackingNumber, context);
    }

    /**
     * An exception from fetching returns an empty list, not the placeholder. A fetch that succeeds
     * but yields no events returns one placeholder event dated now.
     */
    private List<TrackingEvent> loadItemsSafely(String trackingNumber, Context context) {
        List<TrackingEvent> pingsList = new ArrayList<>();
        try {
            pingsList = fetchHistory(trackingNumber, context);
        } catch (NullPointerException e) {
            Log.w(":getDataFromConnection", e);
            return new ArrayList<>();
        } catch (Exception e) {
            Log.w(":getDataFrom", e);
            return new ArrayList<>();
        }
        if (pingsList.size() == 0) {
            Date date = new Date();
            TrackingEvent ping = new TrackingEvent(date, "Not found, please try again later", "");
            pingsList.add(ping);
        }
        return pingsList;
    }

    @SuppressLint("DefaultLocale")
    private List<TrackingEvent> fetchHistory(String trackingNumber, Context context) {
        List<TrackingEvent> tracks = new ArrayList<>();
        try {
            String json = requestStatusJson(trackingNumber, context);
            // The match ignores case and looks for a substring, so any reply containing "error"
            // also triggers re-registration.
            if (json != null && json.toLowerCase().contains(
                    "ERROR".toLowerCase()
            )) {
                if (ParcelApi.registerParcel(context, trackingNumber, ParcelApi.CREATE_ITEM_URL)) {
                    RegistrationPrefs.setParcelRegistered(context, trackingNumber, true);
                    json = requestStatusJson(trackingNumber, context);
                }
            }
            Log.d("response!!!!!!!!!!!!!!!", json);

            List<HistoryItem> fullResultJson = JsonHelper.prepareFullResultStatusJson(json);
            for (HistoryItem currentItem : fullResultJson) {
                Log.d("response", currentItem.getOperationStatus());
                // Operations whose status contains FUTURE, in any letter case, are skipped.
                if (currentItem.getOperationStatus().toUpperCase().contains("FUTURE")) {
                    continue;
                }
                String location = currentItem.getOperationAddress();
                Date date = parseDate(currentItem.getOperationDate(), "yyyy-MM-dd'T'HH:mm:ss");
                // findByName maps the server's status name to a PostItemStatus, and that entry's
                // description becomes the event text.
                PostItemStatus status = PostItemStatus.findByName(PostItemStatus.class, currentItem.getOperationStatus());
                // date, PostItemStatus, location
                tracks.add(new TrackingEvent(date, status.getDescription(), location));
            }
        } catch (Exception e) {
            Log.w("getInfoWithMulti", e);
        }
        return tracks;
    }

    /**
     * GETs the history for one code using the stored token. A 200 returns the body. Any other
     * status clears this code's, the device's and every parcel's registration, then returns the
     * literal "ERROR". An exception returns an empty string.
     */
    private String requestStatusJson(String trackingNumber, Context context) {
        HttpURLConnection connection;
        try {
            String token = RegistrationPrefs.getDeviceToken(context);
            // The tracking code is appended without URL encoding.
            String URL = TRACKING_URL_PREFIX + trackingNumber + "&currentDateTime=" + currentTimestamp();
            final URL urlget = new URL(URL);
            connection = (HttpURLConnection) ParcelApi.apiUrl(urlget).openConnection();
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setRequestProperty("MobileApiAccessToken", token);
            connection.setRequestProperty("MobileApiVersion", DeviceInfoFactory.appVersion);
            connection.setRequestProperty("User-Agent", "okhttp/3.4.1");
            // Connecting and each read wait at most 120 * 1000 = 120000 ms.
            connection.setConnectTimeout(120 * 1000);
            connection.setReadTimeout(120 * 1000);
            connection.connect();

            // get response as string
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                //read the result from the server
                InputStreamReader stream = new InputStreamReader(connection.getInputStream(), "UTF-8");
                int data = stream.read();
                StringBuilder response = new StringBuilder();
                while (data != -1) {
                    char item = (char) data;
                    response.append(item);
                    data = stream.read();
                }
                stream.close();
                return response.toString();
            } else { // if error response code
                RegistrationPrefs.setParcelRegistered(context, trackingNumber, false);
                RegistrationPrefs.setDeviceRegistered(context, false);
                RegistrationPrefs.resetAllParcelRegistrations(context);
                return "ERROR";
            }

        } catch (Exception e) {
            Log.d("getInfoWit", e.getMessage());
        }
        return "";
    }

    @Override
    public List<TrackingEvent> getTrackingItems(String trackingCode, Context context) {
        List<TrackingEvent> items = new ArrayList<>();
        if (!RegistrationPrefs.isDeviceRegistered(context)) ParcelApi.registerDevice(context);
        if (!RegistrationPrefs.isDeviceRegistered(context)) ParcelApi.registerDevice(context);
        if (!RegistrationPrefs.isDeviceRegistered(context)) {
            return items;
        }
        if(!RegistrationPrefs.isParcelRegistered(context, trackingCode)) {
            boolean registered = false;
            // There are up to five attempts, with a 3000 ms sleep after each failure, so a total
            // failure blocks the caller for about 5 × 3 s = 15 s plus network time.
            for (int i = 0; i < 5; i++) {
                if (ParcelApi.registerParcel(context, trackingCode, ParcelApi.CREATE_ITEM_URL)) {
                    RegistrationPrefs.setParcelRegistered(context, trackingCode, true);
                    registered = true;
                    break;
                }
                try {
                    Thread.sleep(3*1000);
                } catch (InterruptedException e) {
                    // An interrupt is only logged, and the loop continues.
                    Log.w("", e);
                }
            }
            if (!registered) {
                return items;
            }
        }
        items = loadItems(trackingCode, context);
        return items;
    }

    @Override
    public void deleteItem(Context context, String trackingCode) {
        // The local flag is cleared before the request, so the next fetch registers the code again
        // even if the server call fails.
        RegistrationPrefs.setParcelRegistered(context, trackingCode, false);
        ParcelApi.deleteParcel(context, trackingCode);
    }

    @Override
    public boolean hasDeliveredStatus(Context context, List<TrackingEvent> events) {
        for(TrackingEvent ev : events) {
            if (
                    ev.getText().toLowerCase().contains(
                            "Получено".toLowerCase()
                    ) ||
                            ev.getText().toLowerCase().contains(
                                    "Получено адресатом".toLowerCase()
                            ) ||
                            ev.getText().toLowerCase().contains(
                                    "Получено отправителем".toLowerCase()
                            ) ||
                            ev.getText().toLowerCase().contains(
                                    "Получено отправителем".toLowerCase()
                            )
                    ) return true;
        }
        return false;
    }
}
