/*
 * Talks to the remote mobile API over HttpURLConnection. registerDevice signs in a freshly built
 * DeviceInfo and stores the returned access token through RegistrationPrefs. registerParcel posts
 * a tracking code with that token, and deleteParcel sends a GET that removes a code. Every request
 * goes through apiUrl, so the tracker.api system property can send all traffic to another base.
 * registerParcel signs the device in itself, while deleteParcel just uses whatever token is
 * stored. Exceptions inside the requests are caught and logged, not thrown.
 */
package me.empirical.android.widget.belposttracker.logic;

import android.content.Context;
import android.util.Log;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import me.empirical.android.widget.belposttracker.logic.json.AuthJson;
import me.empirical.android.widget.belposttracker.logic.json.JsonHelper;

import unnamed.DeviceInfo;
import unnamed.DeviceInfoFactory;
import unnamed.RegistrationPrefs;

public class ParcelApi {
    /**
     * Each endpoint address embeds DeviceInfoFactory.appVersion in its path, so its value is fixed
     * once the class initializes.
     */
    private static final String AUTH_URL = "https://mobileapp." + "" + "russ" + "ian" + "pos" +
            "t." +
            "ru" + "/mobi" + "le-api/met" + "hod/" + DeviceInfoFactory.appVersion + "/auth.signin";
    public static final String CREATE_ITEM_URL = "https://mobileapp." + "rus" + "sian" + "pos" + "t." + "ru/" +
            "m" + "o" + "bile" +
            "-api/me" + "thod/" + DeviceInfoFactory.appVersion + "/tra" + "ck." + "it" + "em.cre" + "ate";
    /**
     * DELETE_ITEM_URL has no query of its own; deleteParcel appends one from buildDeleteParams
     * that starts with '?'.
     */
    public static final String DELETE_ITEM_URL = "https://mobileapp." + "rus" + "sian" + "pos" + "t." + "ru/" +
            "m" + "o" + "bile" +
            "-api/me" + "thod/" + DeviceInfoFactory.appVersion + "/tra" + "ck." + "it" + "em" + "s." + "de" + "lete";

    /**
     * Builds a new device identity and posts it form-encoded to the sign-in endpoint. If the reply
     * carries a non-empty access token, that token becomes the device's signature and the device
     * is saved. Any other outcome, including an exception, returns null and saves nothing.
     */
    public static DeviceInfo registerDevice(Context context) {
        final DeviceInfo device = DeviceInfoFactory.createDeviceInfo();
        URL urlget;
        HttpURLConnection connection;
        try {
            urlget = new URL(AUTH_URL);
            connection = (HttpURLConnection) apiUrl(urlget).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            String urlParams = buildDeviceParams(device);
            // This is a char count, and it matches the write call below; the body is plain ASCII
            // because every value in it is URL-encoded.
            int postDataLength = urlParams.length();
            connection.setRequestProperty("User-Agent", "okhttp/3.4.1");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.connect();
            //Write data
            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
            writer.write(urlParams, 0, postDataLength);
            writer.flush();
            writer.close();
            //Read data
            InputStreamReader stream = new InputStreamReader(connection.getInputStream(), "UTF-8");
            // The reply is read one char at a time until -1, then parsed by JsonHelper.
            int data = stream.read();
            StringBuilder response = new StringBuilder();
            while (data != -1) {
                char item = (char) data;
                response.append(item);
                data = stream.read();
            }
            stream.close();
            AuthJson authJson = JsonHelper.prepareAuthJson(response.toString());
            if (
                    authJson.getAccessToken() != null &&
                            authJson.getAccessToken().length() > 0
            ) {
                device.setSignature(authJson.getAccessToken());
                RegistrationPrefs.saveRegistration(context, device);
                return device;
            }
        } catch (Exception e) {
            Log.w("registerTask", e);
        }
        return null;
    }

    /**
     * Sign-in form body with each value URL-encoded as UTF-8. Field v carries getAppVersion,
     * appVersion carries getProtocolVersion, and deviceToken carries the device's signature.
     */
    private static String buildDeviceParams(DeviceInfo device) throws UnsupportedEncodingException {
        return "v=" + urlEncode(device.getAppVersion())
                + "&deviceOsVersion=" + urlEncode(device.getSdkVersion())
                + "&appVersion=" + urlEncode(device.getProtocolVersion())
                + "&deviceManufacturer=" + urlEncode(device.getManufacturer()) +
                "&deviceToken=" + URLEncoder.encode(device.getSignature(), "UTF-8") +
                "&deviceOs=" + urlEncode(device.getPlatform()) +
                "&deviceModel=" + urlEncode(device.getModel()) +
                "&deviceId=" + URLEncoder.encode(device.getDeviceId(), "UTF-8");
    }

    /**
     * Form body for item creation: the current local timestamp and the URL-encoded tracking code
     * as rpoId, e.g. currentDateTime=yyyy-MM-ddTHH:mm:ss&rpoId=AB123456789CD.
     */
    private static String buildItemParams(String trackingCode) {
        return "currentDateTime=" + PostTracker.currentTimestamp() +
                "&rpoId=" + urlEncode(trackingCode);
    }


    /**
     * Asks the server to drop a tracking code. It uses the stored token as-is and does not check
     * registration first. No result is reported: a 204 reply body is read and discarded, and any
     * other status or an exception simply ends the call.
     */
    public static void deleteParcel(Context context, String trackingCode) {
        HttpURLConnection connection;
        try {
            String token = RegistrationPrefs.getDeviceToken(context);
            String urlParams = buildDeleteParams(trackingCode);
            final URL urlget = new URL(DELETE_ITEM_URL + urlParams);
            connection = (HttpURLConnection) apiUrl(urlget).openConnection();
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setRequestProperty("MobileApiAccessToken", token);
            connection.setRequestProperty("MobileApiVersion", DeviceInfoFactory.appVersion);
            connection.setRequestProperty("User-Agent", "okhttp/3.4.1");
            connection.setConnectTimeout(120 * 1000);
            connection.setReadTimeout(120 * 1000);
            connection.connect();

            // The read loop runs only for 204 No Content.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                InputStreamReader stream = new InputStreamReader(connection.getInputStream(), "UTF-8");
                int data = stream.read();
                StringBuilder str = new StringBuilder();
                while (data != -1) {
                    char item = (char) data;
                    str.append(item);
                    data = stream.read();
                }
                stream.close();
            }
        } catch (Exception e) {
            Log.w("deleteParcel", e);
        }
    }

    /**
     * Registers a tracking code at the given endpoint. Device sign-in is tried up to twice, and
     * the method gives up with false if the device is still unregistered. HTTP 200 returns true.
     * Any other status marks the device unregistered and clears every parcel registration, so the
     * next call signs in again. An exception returns false and leaves the flags untouched.
     */
    public static boolean registerParcel(Context context, String trackingCode, final String URL) {
        // isDeviceRegistered is checked again after each sign-in attempt, and the third check is
        // the final one.
        if (!RegistrationPrefs.isDeviceRegistered(context)) ParcelApi.registerDevice(context);
        if (!RegistrationPrefs.isDeviceRegistered(context)) ParcelApi.registerDevice(context);
        if (!RegistrationPrefs.isDeviceRegistered(context)) return false;
        String token = RegistrationPrefs.getDeviceToken(context);

        try {
            URL url = new URL(URL);
            HttpURLConnection connection = (HttpURLConnection) apiUrl(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            String data = buildItemParams(trackingCode);

            int postDataLength = data.length();
            connection.setRequestProperty("MobileApiAccessToken", token);
            connection.setRequestProperty("MobileApiVersion", DeviceInfoFactory.appVersion);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("User-Agent", "okhttp/3.4.1");
            // Content-Length equals the char count written below, which holds because the body is
            // ASCII.
            connection.setRequestProperty("Content-Length", Integer.toString(postDataLength));
            connection.connect();
            //Write
            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
            writer.write(data, 0, postDataLength);
            writer.flush();
            writer.close();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return true;
            } else {
                connection.disconnect();
                // A non-200 status is treated as an expired session, so the device registration
                // and every parcel registration are reset.
                RegistrationPrefs.setDeviceRegistered(context, false);
                RegistrationPrefs.setParcelRegistered(context, trackingCode, false);
                RegistrationPrefs.resetAllParcelRegistrations(context);
                return false;
            }
        } catch (Exception e) {
            Log.w("registerParcel", e);
            return false;
        }
    }

    /**
     * Query for deletion. It starts with '?' so it can be appended to DELETE_ITEM_URL, and %5B%5D
     * is a percent-encoded [] so the code is sent as rpoId[].
     */
    private static String buildDeleteParams(String trackingNumber) {
        return "?currentDateTime=" + PostTracker.currentTimestamp() +
                "&rpoId%5B%5D=" + urlEncode(trackingNumber);
    }

    /**
     * URL-encodes as UTF-8 and returns an empty string if the encoding is unsupported.
     */
    private static String urlEncode(String value) {
        String answer = "";
        try {
            answer = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.w("prepareEncodedUrlSafe", e);
        }
        return answer;
    }

    /**
     * With the system property tracker.api set (a base such as http://127.0.0.1:8099), the request
     * goes to that base with the address's own path and query; unset, the address stands.
     */
    static URL apiUrl(URL url) throws MalformedURLException {
        String base = System.getProperty("tracker.api");
        // getFile returns the path plus the query, so only the scheme, host and port are replaced
        // by the base.
        return base == null ? url : new URL(base + url.getFile());
    }
}
