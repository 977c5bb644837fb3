/*
 * Holds one tracking step: a date, a short text, a description and a rank. Events sort by date.
 * Equality uses only text and description, so two events with the same text and description but
 * different dates are equal even though compareTo may not return 0 for them.
 */
package me.empirical.android.widget.belposttracker.beans;

import java.util.Date;

public class TrackingEvent implements Comparable {

    private String text = "";
    private String description = "";
    private Date date = null;
    private Integer rank = 0;

    public TrackingEvent(Date date, String text, String description) {

        this.text = text;
        this.description = description;
        this.date = date;
    }

    /**
     * Null dates sort first, then dates at epoch zero, then all other dates in time order. For
     * example, null against Date(0) gives -1, and Date(0) against Date(5000) gives -1.
     */
    public int compareByDate(TrackingEvent e2) {

        if (this.getDate() == null) return e2.getDate() == null ? 0 : -1;
        if (e2.getDate() == null) return 1;

        if (this.getDate().getTime() == 0) return e2.getDate().getTime() == 0 ? 0 : -1;
        if (e2.getDate().getTime() == 0) return 1;


        return this.getDate().compareTo(e2.getDate());
    }

    public String getText() {
        return text;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public String getDescription() {
        return description;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public int compareTo(Object comparableEvent) {
        // Any argument that is not a TrackingEvent throws ClassCastException.
        return compareByDate((TrackingEvent) comparableEvent);
    }

    public Integer getRank() {
        return rank;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TrackingEvent that = (TrackingEvent) o;

        if (text != null ? !text.equals(that.text) : that.text != null) return false;
        return description != null ? description.equals(that.description) : that.description == null;
    }

    @Override
    public int hashCode() {
        int result = text != null ? text.hashCode() : 0;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        return result;
    }
}
