package me.empirical.android.widget.belposttracker.utils;

import android.content.SharedPreferences;
import android.support.v7.app.AppCompatDelegate;

/**
 * The theme type is stored as the enum constant's name under KEY_THEME_TYPE.
 */
public class ThemeUtils {

    public enum ThemeType {AUTO, DARK, LIGHT}

    public static void saveThemeType(SharedPreferences.Editor editor, ThemeType themeType) {
        editor.putString("KEY_THEME_TYPE", themeType.name());
    }

    /**
     * Sets AppCompat's default night mode: DARK is night, LIGHT is day, AUTO follows the time of
     * day.
     */
    public static void applyTheme(SharedPreferences preferences) {
        ThemeType themeType = ThemeType.valueOf(preferences.getString("KEY_THEME_TYPE", ThemeType.AUTO.name()));
        if (themeType == ThemeType.DARK) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else if (themeType == ThemeType.LIGHT) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO);
        }
    }
}
