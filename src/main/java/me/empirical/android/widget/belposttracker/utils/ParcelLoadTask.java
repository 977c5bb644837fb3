/*
 * Loads the parcels of one list section on a background thread and hands them to the fragment on
 * the UI thread. doInBackground picks the database query by section and builds one Parcel per
 * tracked parcel, combining database fields with preference entries keyed by tracking number. It
 * then sorts the list by the stored sort type and direction. The context and fragment are kept in
 * fields, because onPostExecute needs them after doInBackground has run.
 */
package me.empirical.android.widget.belposttracker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.TrackingEvent;
import me.empirical.android.widget.belposttracker.beans.TrackedParcel;
import me.empirical.android.widget.belposttracker.beans.Parcel;
import me.empirical.android.widget.belposttracker.beans.ParcelSection;
import me.empirical.android.widget.belposttracker.beans.ParcelStatus;
import me.empirical.android.widget.belposttracker.ui.fragments.ListParcelsNewViewFragment;

import unnamed.MainSortType;
import unnamed.ParcelDatabase;

/**
 * params must be, in order: Context, ParcelSection, ListParcelsNewViewFragment. The result is a
 * List<Parcel> handed to the fragment on the UI thread.
 */
public class ParcelLoadTask  extends AsyncTask<Object, Void, Object>{
	
	
	
/**
 * Assigned in doInBackground and read in onPostExecute, which AsyncTask runs only after
 * doInBackground has returned.
 */
private Context context;
private ListParcelsNewViewFragment fragment;


@SuppressWarnings("deprecation")
@Override
protected Object doInBackground(Object... params) {
	
	
	List<Parcel> parcels = new ArrayList<Parcel>();
	this.context = (Context)params[0];
	ParcelSection section = (ParcelSection)params[1];
	this.fragment = (ListParcelsNewViewFragment)params[2];
	ParcelDatabase parcelDatabase = App.getDatabase();
	
	List<TrackedParcel> parcelInfo = new ArrayList<TrackedParcel>();
	
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	
	// A section that matches none of the five branches leaves the list empty, so the fragment
	// receives an empty list.
	if(ParcelSection.ALL.equals(section)){
		 parcelInfo = parcelDatabase.getAllParcelInfos();
		
	} else if(ParcelSection.DELIVERED.equals(section)) {
		parcelInfo = parcelDatabase.getInactiveParcels();
	
	} else if (ParcelSection.ACTIVE.equals(section)){
		parcelInfo = parcelDatabase.getActiveParcels();
	} else if(ParcelSection.MARKED.equals(section)) {
		
		 parcelInfo = parcelDatabase.getMarkedParcels();
		
	} else if(ParcelSection.NEWSTATUS.equals(section)) {
		
		 parcelInfo = parcelDatabase.getParcelsWithNewStatuses();
		
	}
	
	
	 for(TrackedParcel current : parcelInfo ) {
			String trackingNumber = current.getTrackingCode();
			String postService = current.getPostService();
			
			// When no entry exists for this tracking number, the name and post office are empty,
			// the event time is 0 (the epoch) and the status is the LOADING code.
			String parcelName = prefs.getString("me.empirical.android.widget.belposttracker.NAME_TRACKING_PARCEL_" + trackingNumber, "");
		    String postOffice = prefs.getString("me.empirical.android.widget.belposttracker.POST_OFFICE_" + trackingNumber, "");
		 
		    Long eventTimeLong = prefs.getLong("me.empirical.android.widget.belposttracker.EVENT_TIME_LONG_" + trackingNumber, 0);
		   
			boolean activeStatus = current.isActive();
			// Runs a separate database count for each parcel, so the number of queries grows with
			// the size of the list.
			int newStatuses = parcelDatabase.countNewStatuses(trackingNumber);
			Integer statusNum = prefs.getInt("me.empirical.android.widget.belposttracker.PARCEL_STATUS_" + trackingNumber, ParcelStatus.LOADING.getCode());
		    
		    ParcelStatus status = ParcelStatus.fromCode(statusNum);
		    
		    Date eventTime = new Date(eventTimeLong);
		    Parcel parcel = new Parcel();
		    parcel.setStatus(status)
		    .setPostService(postService)
		    .setPostOffice(postOffice)
		    .setUpdateDate(eventTime)
		    .setDaysAfterAccept(daysSinceStart(trackingNumber, prefs))
		    .setName(parcelName)
		    .setTrackingNumber(trackingNumber)
		    .setActive(activeStatus)
		    .setNewStatusCount(newStatuses);
		    
		    parcel.setMarked(current.isMarked());
		    parcels.add(parcel);
		}
		 
	 
	 	 
	 
	 String sort = prefs.getString("me.empirical.android.widget.belposttracker.ui.sortType", MainSortType.EVENT_DATE.getKey());
		boolean ascending = prefs.getBoolean("me.empirical.android.widget.belposttracker.ui.sortAsckending", true);
		
		// A sort type without a comparator only reverses the query order, and the ascending flag
		// is ignored. Otherwise a descending setting wraps the comparator in reverseOrder.
		Comparator<Parcel> currentSort = MainSortType.fromKey(sort).getComparator();
		if(currentSort == null) {
			Collections.reverse(parcels);
		} else {
			Collections.sort(parcels, !ascending ? Collections.reverseOrder(currentSort) : currentSort);
		}
	
 return parcels;
	
}


/**
 * Uses the stored start date if present. Otherwise it uses the first status with a positive date,
 * in TrackingEvent's natural order. Returns -1 when neither exists.
 */
private int daysSinceStart(String trackingNumber, SharedPreferences prefs) {
	int result = -1;
	// A stored value of 0 means no start date was saved, which sends the calculation to the status
	// history.
	long storedValue = prefs.getLong("me.empirical.android.widget.belposttracker.START_TRACKING_DATE_" + trackingNumber, 0l);
	
	//In case of no value stored we will use the min value from the
	//list of statuses
	if(storedValue == 0l) {
		List<TrackingEvent> statuses = App.getDatabase().getStatusesByTracking(trackingNumber);
		// Sorts in place so that "first" follows TrackingEvent's own ordering before the date
		// check is applied.
		Collections.sort(statuses);
		for(int i = 0; i < statuses.size(); i++) {
			
			Date statusDate = statuses.get(i).getDate();
			
			// Skips events with no date or with a time at or before the epoch, so placeholder
			// dates are not used as the start.
			if(statusDate != null && statusDate.getTime() > 0l) {
				return daysSince(statusDate);
			}
		}
		
		
	} else {
		 result = daysSince(new Date(storedValue));
	}
	return result;
	
}

/**
 * Truncates toward zero, so 36 hours gives 1 day. A null date gives 0, and a date in the future
 * gives a negative count.
 */
public int daysSince(Date date) {
	Date now = new Date();
	if(date == null) {
		return 0;
	} else {
		return (int)((now.getTime() - date.getTime()) / DateUtils.DAY_IN_MILLIS);
	}
	
	
}

/**
 * Runs on the UI thread. The result is cast to List<Parcel> without a check, which holds because
 * doInBackground always returns that list.
 */
@Override
protected void onPostExecute(Object parcels) {
	
	
	this.fragment.setParcels((List<Parcel>)parcels, this.context);
	super.onPostExecute(parcels);
}

}
