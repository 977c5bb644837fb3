package me.empirical.android.widget.belposttracker.utils;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.ParcelInfo;
import me.empirical.android.widget.belposttracker.beans.ParcelStatus;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;

import unnamed.R;

public class WidgetUpdater {

    /**
     * Shows the parcel's name, status and date on the widget. A tap opens the main screen with
     * the widget id, which then shows this parcel's statuses.
     */
    public static void updateWidget(ParcelInfo info, Context context, int widgetId, String trackingCode) {
        Log.d("updateWidget", "widget " + widgetId + " code " + trackingCode);
        String statusText;
        // NOT_SPECIFIED has no label of its own; NO_UPDATE's text id is -1, so its text is shown.
        if (ParcelStatus.NOT_SPECIFIED.equals(info.getStatus())) {
            statusText = App.getDatabase().findEvent(trackingCode, info.getDate());
        } else if (info.getStatus().getTextResId() == -1) {
            statusText = info.getText();
        } else {
            statusText = context.getResources().getString(info.getStatus().getTextResId());
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        views.setTextViewText(R.id.widget_name, info.getParcelName());
        views.setTextViewText(R.id.widget_status, statusText);
        views.setTextColor(R.id.widget_status, info.getColor());
        views.setTextViewText(R.id.widget_date, DateFormatter.formatDate(info.getDate()));

        Intent intent = new Intent(context, BelpostTrackerMainActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The activity reads the widget id only when it is created anew.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The widget id as request code keeps each widget's intent apart.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, widgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_root, pendingIntent);

        AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views);
    }
}
