/*
 * Enumerates parcel tracking states, each pairing a display-text string resource with an id from
 * ResourceIds that serves as its code. fromCode maps a code back to its constant, so the code
 * identifies a status and the text id only supplies its label.
 */
package me.empirical.android.widget.belposttracker.beans;

import unnamed.R;

import me.empirical.android.widget.belposttracker.utils.ResourceIds;

public enum ParcelStatus {



    SHIPMENT_ACCEPTED     (R.string.statusAccepted,ResourceIds.shipmentAcceptedId),
    SORT_FACILITY_ENTERED (R.string.statusSortFacilityEntered, ResourceIds.sortFacilityEnteredId),
    SORT_FACILITY_DONE    (R.string.statusSortFacilityDone,ResourceIds.sortFacilityDoneId),

    MINSK                (R.string.statusMinsk,ResourceIds.minskId),

    CUSTOMS_ENTERED       (R.string.statusCustomsEntered, ResourceIds.customsEnteredId),
    CUSTOMS_RECORD        (R.string.statusCustomsRecord, ResourceIds.customsRecordId),
    CUSTOMS_RECORD_REASON (R.string.statusCustomsRecordReason, ResourceIds.customsRecordReasonId),
    CUSTOMS_CLEARED       (R.string.statusCustomsCleared,ResourceIds.customsClearedId),
    CUSTOMS_WAITING_DATA  (R.string.statusCustomsWaitingData,ResourceIds.customsWaitingDataId),
    CUSTOMS_WAITING_DATA_END(R.string.statusCustomsWaitingDataEnd,ResourceIds.customsWaitingDataEndId),

    POST_OFFICE_SENDED    (R.string.statusPostOfficeSended,ResourceIds.postOfficeSendedId),
    POST_OFFICE_ARRIVED   (R.string.statusPostOfficeArrived,ResourceIds.postOfficeArrivedId),

    NON_DELIVERED         (R.string.statusNonDelivered,ResourceIds.nonDeliveredId),
    DELIVERED             (R.string.statusDelivered,ResourceIds.deliveredId),

    NOTHING_FOUND          (R.string.statusNothingFound,ResourceIds.nothingFoundId),
    NO_CONNECTION         (R.string.statusConnectionProblem,ResourceIds.noConnectionId),
    /**
     * These constants take drawable ids from ResourceIds as their codes. fromCode only compares
     * ids, so any id works as long as no two constants share one.
     */
    REFRESH_PARCEL (R.string.statusRefreshParcel, ResourceIds.drawableMenuHardkeyPanel),
    PASSED_FROM(R.string.statusPassedFrom,ResourceIds.drawablePopupBackground),

    TRYING_DELIVERY(R.string.statusTryingDelivery,ResourceIds.drawableRatingbarIndicator),// Пытаются отдать
    NOT_SPECIFIED(R.string.statusNotSpecified,ResourceIds.drawableRatingbarSmall),// ID для другого статуса посылки
    PARCEL_DEPARTURED(R.string.statusParcelDeparture,ResourceIds.drawableRatingbar),//Отправлена
    LOADING(R.string.statusLoading,ResourceIds.drawableScrubberControlOff),
    LOCAL_PASSED_FROM                     (R.string.statusLocalPassedFrom,ResourceIds.localPassedFromId),
    LOCAL_GETTING_INTO               (R.string.statusLocalGettingInto,ResourceIds.localGettingIntoId),
    LOCAL_PROCESSING_AREA(R.string.statusLocalProcessingArea,ResourceIds.localProcessingAreaId),

    /**
     * NO_UPDATE carries -1 in place of a string resource id, so it has no text to show.
     */
    NO_UPDATE(-1,ResourceIds.noId);



    /**
     * Scans values() in declaration order and returns the first constant whose code matches, so if
     * two constants share a code the earlier one wins. An unknown code yields LOADING, never null.
     */
    public static ParcelStatus fromCode(int code){
        for(ParcelStatus status: ParcelStatus.values()){
            if(status.code == code) return status;
        }

        return LOADING;

    }

    private int code;

    public int getCode() {
        return code;
    }
    public int getTextResId() {
        return textResId;
    }

    private int textResId;


    /**
     * The first argument becomes textResId and the second becomes the code that fromCode searches
     * for.
     */
    ParcelStatus(int text, int code){

        this.textResId =text;
        this.code = code;
    }

}
