/*
 * Carries one history entry as JsonHelper parsed it, with all three values kept as raw strings;
 * nothing is converted or validated here, so whoever reads the date must still parse it.
 */
package me.empirical.android.widget.belposttracker.logic.json;

/**
 * One operation of a parcel's history: its PostItemStatus name, place and
 * "yyyy-MM-dd'T'HH:mm:ss" UTC date.
 */
public class HistoryItem {
    private String operationStatus;
    private String operationAddress;
    private String operationDate;

    public HistoryItem(String operationStatus, String operationAddress, String operationDate) {
        this.operationStatus = operationStatus;
        this.operationAddress = operationAddress;
        this.operationDate = operationDate;
    }

    public String getOperationStatus() {
        return operationStatus;
    }

    public String getOperationAddress() {
        return operationAddress;
    }

    public String getOperationDate() {
        return operationDate;
    }
}
