/*
 * Mirrors one stored parcel record, filled by chained setters that each return this object;
 * BackupUtils reads the getters when exporting and builds a new instance through the setters when
 * importing. Several values are boxed and may be null, startTrackingDate and parcelInfo can only
 * be set, and postService can only be read.
 */
package me.empirical.android.widget.belposttracker.beans;

import java.util.Date;

/**
 * A parcel's database record. A new record is active and not marked.
 */
public class TrackedParcel {
    private String trackingCode;
    private String parcelName;
    // Milliseconds between updates; -2 means never
    private int updateTime;
    // -2 means no widget
    private Integer widgetId;
    /**
     * Boxed defaults: a plain new record is unmarked and active without any setter call. A null
     * passed to setMarked or setActive comes back as null, and callers that unbox it, as
     * importData does with isActive, throw NullPointerException.
     */
    private Boolean marked = false;
    private Boolean active = true;
    private Date startTrackingDate;
    /**
     * Stay null until set, so null here is distinct from false.
     */
    private Boolean historyExists;
    private Boolean loaded;
    private ParcelInfo parcelInfo;
    /**
     * Starts as "" and has no setter in this class, so getPostService returns "" for every
     * instance.
     */
    private String postService = "";

    public String getTrackingCode() {
        return trackingCode;
    }

    public TrackedParcel setTrackingCode(String trackingCode) {
        this.trackingCode = trackingCode;
        return this;
    }

    public String getParcelName() {
        return parcelName;
    }

    public TrackedParcel setParcelName(String parcelName) {
        this.parcelName = parcelName;
        return this;
    }

    public int getUpdateTime() {
        return updateTime;
    }

    public TrackedParcel setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
        return this;
    }

    public Integer getWidgetId() {
        return widgetId;
    }

    public TrackedParcel setWidgetId(Integer widgetId) {
        this.widgetId = widgetId;
        return this;
    }

    public Boolean isMarked() {
        return marked;
    }

    public TrackedParcel setMarked(Boolean marked) {
        this.marked = marked;
        return this;
    }

    public Boolean isActive() {
        return active;
    }

    public TrackedParcel setActive(Boolean active) {
        this.active = active;
        return this;
    }

    public TrackedParcel setStartTrackingDate(Date startTrackingDate) {
        this.startTrackingDate = startTrackingDate;
        return this;
    }

    public Boolean getHistoryExists() {
        return historyExists;
    }

    public TrackedParcel setHistoryExists(Boolean historyExists) {
        this.historyExists = historyExists;
        return this;
    }

    public Boolean getLoaded() {
        return loaded;
    }

    public TrackedParcel setLoaded(Boolean loaded) {
        this.loaded = loaded;
        return this;
    }

    public TrackedParcel setParcelInfo(ParcelInfo parcelInfo) {
        this.parcelInfo = parcelInfo;
        return this;
    }

    public String getPostService() {
        return postService;
    }
}
