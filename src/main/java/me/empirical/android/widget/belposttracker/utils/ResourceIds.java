/*
 * Keeps named integer constants for drawables and view ids, taken from the R class of the imported
 * package, together with a few fixed literal values and two "no id" markers. Code elsewhere can
 * refer to these names instead of the R fields or the numbers themselves.
 */
package me.empirical.android.widget.belposttracker.utils;

import android.view.View;

import me.empirical.android.app.russiantracker.R;

	/**
	 * All fields are boxed Integer constants. Comparing two of them with == compares references,
	 * which matches equal values reliably only inside Java's small cached Integer range, so use
	 * equals or unbox first.
	 */
	public class ResourceIds {
	   	
	    public static final Integer drawableMenuHardkeyPanel = R.drawable.abc_menu_hardkey_panel_mtrl_mult;
	
	   
	    /**
	     * These tracking-step constants are each bound to an R.id entry whose own name differs
	     * from the constant. Look them up by the constant name, not by the id's name.
	     */
	    public static final Integer shipmentAcceptedId = R.id.action_bar;
	    public static final Integer sortFacilityEnteredId = R.id.action_bar_activity_content;
	    public static final Integer sortFacilityDoneId = R.id.action_bar_container;
	    public static final Integer minskId = R.id.action_bar_root;
	    
	    public static final Integer customsEnteredId = R.id.action_bar_spinner;
	    
	    public static final Integer customsRecordId = R.id.action_bar_subtitle;
	    public static final Integer customsRecordReasonId = R.id.action_bar_title;
	    public static final Integer customsClearedId = R.id.action_context_bar;
	    public static final Integer customsWaitingDataId = R.id.action_menu_divider;
	    public static final Integer customsWaitingDataEndId = R.id.action_menu_presenter;
	    			
	    public static final Integer postOfficeSendedId = R.id.decor_content_parent;
	    public static final Integer postOfficeArrivedId = R.id.image;
	    public static final Integer nonDeliveredId = R.id.split_action_bar;
	    public static final Integer deliveredId = R.id.up;
	    /**
	     * A fixed literal rather than an R reference, so its value is compiled in exactly as
	     * written.
	     */
	    public static final Integer nothingFoundId = 2131427371;
	    
	    
	    public static final Integer drawablePopupBackground = R.drawable.abc_popup_background_mtrl_mult;
	    public static final Integer drawableRatingbarIndicator = R.drawable.abc_ratingbar_indicator_material;
	    public static final Integer drawableRatingbarSmall = R.drawable.abc_ratingbar_small_material; 
	    public static final Integer drawableRatingbar = R.drawable.abc_ratingbar_material;
	    public static final Integer drawableScrubberControlOff  = R.drawable.abc_scrubber_control_off_mtrl_alpha;
	
	    
	    /**
	     * Fixed literals like these keep their written values and do not follow the R class.
	     */
	    public static final Integer localPassedFromId = 520093704;
	    public static final Integer localGettingIntoId = 520093703;
	    public static final Integer localProcessingAreaId = 520093702;
	
	    public static final Integer noConnectionId = 2131427372;
	    
	    /**
	     * A negative marker that is distinct from View.NO_ID, so "no widget" and "no view id" can
	     * be told apart.
	     */
	    public static final Integer noWidgetId = -2;
	    
	    
	    /**
	     * Equal to the platform's View.NO_ID, the value meaning that a view has no id.
	     */
	    public static final Integer noId = View.NO_ID;
	
}
