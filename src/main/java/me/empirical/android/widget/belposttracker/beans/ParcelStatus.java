package me.empirical.android.widget.belposttracker.beans;

import unnamed.AppResources;

import me.empirical.android.widget.belposttracker.utils.ResourceIds;

/**
 * Each status holds a string resource for its label and a ResourceIds value that serves as its
 * code.
 */
public enum ParcelStatus {



    SHIPMENT_ACCEPTED     (AppResources.Strings.statusAccepted,ResourceIds.shipmentAcceptedId),
    SORT_FACILITY_ENTERED (AppResources.Strings.statusSortFacilityEntered, ResourceIds.sortFacilityEnteredId),
    SORT_FACILITY_DONE    (AppResources.Strings.statusSortFacilityDone,ResourceIds.sortFacilityDoneId),

    /**
     * Inside the constants, the code of each entry is its second argument.
     */
    MINSK                (AppResources.Strings.statusMinsk,ResourceIds.minskId),

    CUSTOMS_ENTERED       (AppResources.Strings.statusCustomsEntered, ResourceIds.customsEnteredId),
    CUSTOMS_RECORD        (AppResources.Strings.statusCustomsRecord, ResourceIds.customsRecordId),
    CUSTOMS_RECORD_REASON (AppResources.Strings.statusCustomsRecordReason, ResourceIds.customsRecordReasonId),
    CUSTOMS_CLEARED       (AppResources.Strings.statusCustomsCleared,ResourceIds.customsClearedId),
    CUSTOMS_WAITING_DATA  (AppResources.Strings.statusCustomsWaitingData,ResourceIds.customsWaitingDataId),
    CUSTOMS_WAITING_DATA_END(AppResources.Strings.statusCustomsWaitingDataEnd,ResourceIds.customsWaitingDataEndId),

    POST_OFFICE_SENDED    (AppResources.Strings.statusPostOfficeSended,ResourceIds.postOfficeSendedId),
    POST_OFFICE_ARRIVED   (AppResources.Strings.statusPostOfficeArrived,ResourceIds.postOfficeArrivedId),

    NON_DELIVERED         (AppResources.Strings.statusNonDelivered,ResourceIds.nonDeliveredId),
    DELIVERED             (AppResources.Strings.statusDelivered,ResourceIds.deliveredId),

    NOTHING_FOUND          (AppResources.Strings.statusNothingFound,ResourceIds.nothingFoundId),
    NO_CONNECTION         (AppResources.Strings.statusConnectionProblem,ResourceIds.noConnectionId),
    /**
     * Several entries use drawable ids as codes. Every code must stay distinct for fromCode to
     * return the same status back.
     */
    REFRESH_PARCEL (AppResources.Strings.statusRefreshParcel, ResourceIds.drawableMenuHardkeyPanel),
    PASSED_FROM(AppResources.Strings.statusPassedFrom,ResourceIds.drawablePopupBackground),

    TRYING_DELIVERY(AppResources.Strings.statusTryingDelivery,ResourceIds.drawableRatingbarIndicator),// Пытаются отдать
    NOT_SPECIFIED(AppResources.Strings.statusNotSpecified,ResourceIds.drawableRatingbarSmall),// ID для другого статуса посылки
    PARCEL_DEPARTURED(AppResources.Strings.statusParcelDeparture,ResourceIds.drawableRatingbar),//Отправлена
    LOADING(AppResources.Strings.statusLoading,ResourceIds.drawableScrubberControlOff),
    LOCAL_PASSED_FROM                     (AppResources.Strings.statusLocalPassedFrom,ResourceIds.localPassedFromId),
    LOCAL_GETTING_INTO               (AppResources.Strings.statusLocalGettingInto,ResourceIds.localGettingIntoId),
    LOCAL_PROCESSING_AREA(AppResources.Strings.statusLocalProcessingArea,ResourceIds.localProcessingAreaId),

    /**
     * A text id of -1 is not a string resource, so check it before resolving NO_UPDATE's label.
     */
    NO_UPDATE(-1,ResourceIds.noId);



    /**
     * Scans values() in declaration order, so if two statuses share a code the earlier one wins.
     * An unknown code yields LOADING rather than null.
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
     * The second argument becomes the code, not a separate icon field.
     */
    ParcelStatus(int text, int resourceId){

        this.textResId =text;
        this.code = resourceId;
    }

}
