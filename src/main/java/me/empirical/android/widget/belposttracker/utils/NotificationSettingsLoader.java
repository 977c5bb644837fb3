/*
 * Builds a NotificationSettings from the default shared preferences, using a default for each key
 * that is missing. Notifications, sound, vibration and LED default to on, and silent hours default
 * to off, from 23:00 to 07:00. The same object also carries the main list's sort type and
 * direction.
 */
package me.empirical.android.widget.belposttracker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import me.empirical.android.widget.belposttracker.ui.fragments.prefs.TimePickerPreference;

import unnamed.MainSortType;

public class NotificationSettingsLoader {
	
	
	/**
	 * Converts an "HH:MM" string into seconds after midnight. The default "23:00" gives 82,800 and
	 * "07:00" gives 25,200.
	 */
	private static int silentTimeToSeconds(String time) {
		return TimePickerPreference.parseHour(time) * 60 * 60
				+ TimePickerPreference.parseMinute(time) * 60;
	}

	public static NotificationSettings loadSettings(Context context) {
		SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(context);
		NotificationSettings settings = new NotificationSettings();
		boolean allSwitch = prefs.getBoolean("prefs_all_notification_switch", true);
		boolean soundSwitch = prefs.getBoolean("prefs_sound_notification_switch", true);
		
		boolean silentHoursSwitch = prefs.getBoolean("prefs_silent_hours_notification_switch", false);
		
		int silentHoursFrom = silentTimeToSeconds(prefs.getString("prefs_silent_hours_from", "23:00"));
		int silentHoursEnd = silentTimeToSeconds(prefs.getString("prefs_silent_hours_end", "07:00"));
		
		
		boolean vibroSwitch = prefs.getBoolean("prefs_vibro_notification_switch", true);
		boolean ledSwitch = prefs.getBoolean("prefs_led_notification_switch", true);
		String sortType = prefs.getString("me.empirical.android.widget.belposttracker.ui.sortType", MainSortType.EVENT_DATE.toString());
		MainSortType mainSortType = MainSortType.EVENT_DATE;
		 // valueOf throws for a stored name that matches no constant. Catching Throwable makes any
		 // such value fall back to EVENT_DATE instead of failing the load.
		 try {
			 mainSortType = MainSortType.valueOf(sortType);
		} catch(Throwable t) {
			mainSortType = MainSortType.EVENT_DATE;
		}
		
		boolean sortOrder = prefs.getBoolean("me.empirical.android.widget.belposttracker.ui.sortAsckending", true);
		settings.setNotificationsEnabled(allSwitch);
		settings.setSoundEnabled(soundSwitch);
		
		settings.setSilentHoursEnabled(silentHoursSwitch);
		settings.setSilentHoursFrom(silentHoursFrom);
		settings.setSilentHoursEnd(silentHoursEnd);
		
		settings.setVibrationEnabled(vibroSwitch);
		settings.setLedEnabled(ledSwitch);
		settings.setSortType(mainSortType);
		settings.setSortAscending(sortOrder);
		return settings;
	}

}
