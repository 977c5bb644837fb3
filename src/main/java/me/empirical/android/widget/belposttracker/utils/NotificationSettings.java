/*
 * Plain holder filled by NotificationSettingsLoader and read by NotificationHelper before each
 * notification or vibration. It has no logic, and every flag starts false, so an unfilled instance
 * shows and vibrates nothing.
 */
package me.empirical.android.widget.belposttracker.utils;

import unnamed.MainSortType;

/**
 * Notification switches as loaded by NotificationSettingsLoader. Silent hours are seconds since
 * midnight.
 */
public class NotificationSettings {
    /**
     * When false, nothing is shown or vibrated, whatever the other switches say.
     */
    private boolean notificationsEnabled;
    private boolean soundEnabled;
    private boolean silentHoursEnabled;
    /**
     * Inclusive start of the silent window; when it is greater than silentHoursEnd,
     * NotificationHelper treats the window as crossing midnight.
     */
    private int silentHoursFrom;
    /**
     * Exclusive end; an equal start and end give an empty window, so 3,600 to 3,600 silences no
     * second.
     */
    private int silentHoursEnd;
    private boolean vibrationEnabled;
    private boolean ledEnabled;
    /**
     * Only stored here: the sort values have setters but no getters in this class.
     */
    private MainSortType sortType;
    private boolean sortAscending;

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public boolean isSilentHoursEnabled() {
        return silentHoursEnabled;
    }

    public void setSilentHoursEnabled(boolean silentHoursEnabled) {
        this.silentHoursEnabled = silentHoursEnabled;
    }

    public int getSilentHoursFrom() {
        return silentHoursFrom;
    }

    public void setSilentHoursFrom(int silentHoursFrom) {
        this.silentHoursFrom = silentHoursFrom;
    }

    public int getSilentHoursEnd() {
        return silentHoursEnd;
    }

    public void setSilentHoursEnd(int silentHoursEnd) {
        this.silentHoursEnd = silentHoursEnd;
    }

    public boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public void setVibrationEnabled(boolean vibrationEnabled) {
        this.vibrationEnabled = vibrationEnabled;
    }

    public boolean isLedEnabled() {
        return ledEnabled;
    }

    public void setLedEnabled(boolean ledEnabled) {
        this.ledEnabled = ledEnabled;
    }

    public void setSortType(MainSortType sortType) {
        this.sortType = sortType;
    }

    public void setSortAscending(boolean sortAscending) {
        this.sortAscending = sortAscending;
    }
}
