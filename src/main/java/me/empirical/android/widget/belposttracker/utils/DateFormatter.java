package me.empirical.android.widget.belposttracker.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.empirical.android.widget.belposttracker.logic.DeleteParcelTask;

/**
 * A null date or the epoch (time 0) means "no date" and formats as "".
 */
public class DateFormatter {

    public static String formatDate(Date date) {
        if (date == null || date.getTime() == 0) {
            return "";
        }
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(date);
    }

    /**
     * Time from now, such as "5 minutes ago".
     */
    public static String formatRelativeDate(Activity activity, Date date) {
        if (date == null || date.getTime() == 0) {
            return "";
        }
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * The device's short date format; parse reads the same format back.
     */
    public static String format(Context context, Date date) {
        return android.text.format.DateFormat.getDateFormat(context).format(date);
    }

    /**
     * Text that does not parse gives the current date.
     */
    public static Date parse(Context context, String text) {
        try {
            return android.text.format.DateFormat.getDateFormat(context).parse(text);
        } catch (ParseException e) {
            return new Date();
        }
    }

    /**
     * Removes the parcel in the background through DeleteParcelTask.
     */
    public static void deleteParcel(String trackingNumber, Activity activity) {
        new DeleteParcelTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, activity, trackingNumber);
    }
}
