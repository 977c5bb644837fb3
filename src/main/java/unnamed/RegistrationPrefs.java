/*
 * Keeps device registration state in the default SharedPreferences: the device token, a
 * device-registered flag, and one boolean per parcel whose key is the parcel prefix followed by
 * the parcel id. Every write commits synchronously. Saving a registration also sets every stored
 * parcel flag to false.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class RegistrationPrefs {

	private static final String DEV_DESKR_TOKEN = "me.empirical.android.widget.belposttracker.DEV_DESKR_TOKEN";
	private static final String DEVICE_REGISTER_STATUS = "me.empirical.android.widget.belposttracker.DEVICE_REGISTER_STATUS";
	private static final String PARCEL_REGISTER = "me.empirical.android.widget.belposttracker.PARCEL_REGISTER";

	public static String getDeviceToken(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns an empty string until a registration has been saved.
		return settings.getString(DEV_DESKR_TOKEN, "");
	}

	public static void saveRegistration(Context context, DeviceInfo info) {

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(DEV_DESKR_TOKEN, info.getSignature());
		editor.putBoolean(DEVICE_REGISTER_STATUS, true);
		// The clear step commits through its own editor before this editor commits. The two
		// editors touch different keys, so both sets of changes are kept.
		clearParcelRegistrations(context);
		editor.commit();
	}

	public static void setParcelRegistered(Context context, String parcelId, boolean value) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		// Example: parcel id "AB1" produces the prefix followed by "AB1". A null id appends the
		// text "null".
		editor.putBoolean(PARCEL_REGISTER + parcelId, value);
		editor.commit();
	}

	public static void setDeviceRegistered(Context context, boolean value) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(DEVICE_REGISTER_STATUS, value);
		editor.commit();
	}

	public static boolean isParcelRegistered(Context context, String parcelId) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.getBoolean(PARCEL_REGISTER + parcelId, false);
	}

	public static void resetAllParcelRegistrations(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		// Matching is by substring, and matching keys are set to false rather than removed.
		// isParcelRegistered reads false either way.
		for (String key : settings.getAll().keySet()) {
			if (key.contains(PARCEL_REGISTER)) {
				editor.putBoolean(key, false);
			}
		}
		editor.commit();
	}

	public static boolean isDeviceRegistered(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to false before any registration has been saved.
		return settings.getBoolean(DEVICE_REGISTER_STATUS, false);
	}

	private static void clearParcelRegistrations(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		for (Map.Entry<String, ?> current : settings.getAll().entrySet()) {
			if (current.getKey().contains(PARCEL_REGISTER)) {
				editor.putBoolean(current.getKey(), false);
			}
		}
		editor.commit();
	}

}
