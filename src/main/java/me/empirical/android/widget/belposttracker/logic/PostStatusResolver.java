package me.empirical.android.widget.belposttracker.logic;

import android.graphics.Color;

import me.empirical.android.widget.belposttracker.beans.ParcelInfo;
import me.empirical.android.widget.belposttracker.beans.ParcelStatus;
import me.empirical.android.widget.belposttracker.beans.TrackingEvent;

/**
 * Turns the event returned by ParcelUpdater into the parcel's last known state.
 */
public class PostStatusResolver {

    /**
     * "noupdate" gives NO_UPDATE and the "Not found" placeholder gives NOTHING_FOUND. Any other
     * event gives NOT_SPECIFIED, whose text is read back from the database by date.
     */
    public static ParcelInfo toStatusItem(TrackingEvent event) {
        ParcelStatus status;
        if ("noupdate".equals(event.getText())) {
            status = ParcelStatus.NO_UPDATE;
        } else if ("Not found, please try again later".equals(event.getText())) {
            status = ParcelStatus.NOTHING_FOUND;
        } else {
            status = ParcelStatus.NOT_SPECIFIED;
        }
        return new ParcelInfo(status, event.getDescription(), event.getDate(), Color.WHITE);
    }
}
