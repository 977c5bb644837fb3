/*
 * Plain mutable holder for the values shown in one row of the parcel list; it derives and checks
 * nothing. Every setter returns this same object, so a row can be filled in one chained
 * expression, and fields never set keep Java defaults: null for the object fields, false for the
 * flags and 0 for the count.
 */
package me.empirical.android.widget.belposttracker.beans;

import java.util.Date;

/**
 * One row of the parcel list, built by ParcelLoadTask.
 */
public class Parcel {
    /**
     * Null until setStatus is called, so readers of getStatus must allow for null.
     */
    private ParcelStatus status;
    private String postService;
    // The last event's place
    private String postOffice;
    private Date updateDate;
    /**
     * Boxed, unlike the int and boolean fields, so it can be null; a caller that unboxes the
     * getter's result without a check throws NullPointerException.
     */
    private Integer daysAfterAccept;
    private String name;
    private String trackingNumber;
    private boolean active;
    /**
     * Starts at 0 and holds whatever the setter last gave; nothing here counts or resets it.
     */
    private int newStatusCount;
    private boolean marked;

    public ParcelStatus getStatus() {
        return status;
    }

    public Parcel setStatus(ParcelStatus status) {
        this.status = status;
        return this;
    }

    public Parcel setPostService(String postService) {
        this.postService = postService;
        return this;
    }

    public String getPostOffice() {
        return postOffice;
    }

    public Parcel setPostOffice(String postOffice) {
        this.postOffice = postOffice;
        return this;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public Parcel setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
        return this;
    }

    public Integer getDaysAfterAccept() {
        return daysAfterAccept;
    }

    public Parcel setDaysAfterAccept(Integer daysAfterAccept) {
        this.daysAfterAccept = daysAfterAccept;
        return this;
    }

    public String getName() {
        return name;
    }

    public Parcel setName(String name) {
        this.name = name;
        return this;
    }

    public String getTrackingNumber() {
        return trackingNumber;
    }

    public Parcel setTrackingNumber(String trackingNumber) {
        this.trackingNumber = trackingNumber;
        return this;
    }

    public boolean isActive() {
        return active;
    }

    public Parcel setActive(boolean active) {
        this.active = active;
        return this;
    }

    public int getNewStatusCount() {
        return newStatusCount;
    }

    public Parcel setNewStatusCount(int newStatusCount) {
        this.newStatusCount = newStatusCount;
        return this;
    }

    public boolean isMarked() {
        return marked;
    }

    public Parcel setMarked(boolean marked) {
        this.marked = marked;
        return this;
    }
}
