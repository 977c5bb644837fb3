/*
 * Dialog preference that edits a time of day stored as an "hour:minute" string. The initial value
 * is parsed into the hour and minute fields, and a TimePicker is built for each dialog and set
 * from those fields. A positive close reads the picker back and formats the string. If the change
 * listener accepts it, the string is persisted and shown as the summary.
 */
package me.empirical.android.widget.belposttracker.ui.fragments.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import unnamed.R;

public class TimePickerPreference extends DialogPreference {

    private int hour = 0;
    private int minute = 0;
    private TimePicker timePicker = null;

    int[][] stateSpecs = new int[][] {
            new int[]{android.R.attr.state_enabled},
            new int[]{-android.R.attr.state_enabled}
    };

    /**
     * Takes the text before the first colon, so "7:05" gives 7; text that is not a number there
     * throws NumberFormatException.
     */
    public static int parseHour(String time) {
        return Integer.parseInt(time.split(":")[0]);
    }

    /**
     * Takes the text after the first colon, so "7:05" gives 5; a value with no colon throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int parseMinute(String time) {
        return Integer.parseInt(time.split(":")[1]);
    }

    public TimePickerPreference(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);

        setPositiveButtonText("Set");
        setNegativeButtonText("Cancel");

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctxt);
        // The summary starts as the stored string, or "00:00" when the key has no value.
        String time = pref.getString(getKey(), "00:00");
        setSummary(time);
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        // The picker was just created by onCreateDialogView; the fields hold the initial time or
        // the last time confirmed with the positive button.
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        int[] colour = new int[] {
                ContextCompat.getColor(view.getContext(),  R.color.drawer_text),
                ContextCompat.getColor(view.getContext(), R.color.drawer_text_disabled)
        };

        ColorStateList titleColours = new ColorStateList(stateSpecs, colour);

        TextView titleView  = (TextView) view.findViewById(android.R.id.title);
        if (titleView != null) {
            titleView.setTextColor(titleColours);
        }
    }

    @Override
    protected View onCreateDialogView() {
        timePicker = new TimePicker(getContext());
        boolean format24Hour = DateFormat.is24HourFormat(getContext());
        timePicker.setIs24HourView(format24Hour);

        return (timePicker);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            hour = timePicker.getCurrentHour();
            minute = timePicker.getCurrentMinute();

            // Only the minute is zero-padded: 7 h 5 min becomes "7:05", and 14 h 30 min becomes
            // "14:30".
            String minuteString = String.format("%02d", minute);
            String time = String.valueOf(hour) + ":" + minuteString;

            if (callChangeListener(time)) {
                persistString(time);
                setSummary(time);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return (a.getString(index));
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the persisted string is read with a fallback of the XML default, or
        // "00:00" if there is none; otherwise the XML default is used as given.
        String time = restoreValue ? getPersistedString(defaultValue == null ? "00:00" : defaultValue.toString())
                : defaultValue.toString();

        hour = parseHour(time);
        minute = parseMinute(time);
    }
}
