/*
 * Carries one parcel's status snapshot as built by PostStatusResolver and
 * ParcelPreferences.loadParcelInfo; status, text, date and color are fixed at construction, and
 * only the name can change afterwards.
 */
package me.empirical.android.widget.belposttracker.beans;

import java.util.Date;

/**
 * A parcel's last known state: its status, the last event's place as text, the event's date and
 * a display color.
 */
public class ParcelInfo {
    private String parcelName;
    private ParcelStatus status;
    private String text;
    private Date date;
    /**
     * A packed color int; both shown callers pass Color.WHITE.
     */
    private int color;

    public ParcelInfo(ParcelStatus status, String text, Date date, int color) {
        this.status = status;
        this.text = text;
        this.date = date;
        this.color = color;
    }

    /**
     * Runs the four-argument constructor first, then sets the name; that shorter constructor
     * leaves parcelName null.
     */
    public ParcelInfo(String parcelName, ParcelStatus status, String text, Date date, int color) {
        this(status, text, date, color);
        this.parcelName = parcelName;
    }

    public String getParcelName() {
        return parcelName;
    }

    public void setParcelName(String parcelName) {
        this.parcelName = parcelName;
    }

    public ParcelStatus getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }

    public Date getDate() {
        return date;
    }

    public int getColor() {
        return color;
    }
}
