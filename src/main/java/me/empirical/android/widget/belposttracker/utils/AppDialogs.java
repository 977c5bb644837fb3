/*
 * Shows a rate-the-app prompt once enough launches and days have passed, and runs a first-start
 * chain of setup dialogs whose answers go into the default shared preferences. showRateDialogIfDue
 * counts launches and records a first-launch time and a random delay of 5 to 10 days, then calls
 * showRateDialog when both limits are reached. That dialog's buttons stop the prompt, open the
 * store page through openMarketPage, or restart the count and delay. showStartupDialogs starts
 * either the whole chain (choose UI, design, floating buttons, theme) or the theme dialog alone.
 * Each later dialog is opened from a button of the one before it and writes into the same editor,
 * and the theme step commits that editor and recreates the activity.
 */
package me.empirical.android.widget.belposttracker.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;

import unnamed.R;
import unnamed.ConfirmDialog;
import unnamed.DialogTheme;

public class AppDialogs {
	
	
 
	    /**
	     * Returns at once when the don't-show flag is set. Otherwise each call adds one to the
	     * stored launch count and shows the dialog only when the count is at least 10 and the
	     * chosen number of days has passed since the first launch. Once both limits are met, the
	     * dialog appears on every later call until one of its buttons changes the stored values.
	     */
	    public static void showRateDialogIfDue(final Context context) {
	    	
	    	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	        if (prefs.getBoolean("belposttracker.ratedialog.dontshowagain", false)) { 
	            return ; 
	        }
	 
	        final SharedPreferences.Editor editor = prefs.edit(); 
	        long launch_count = prefs.getLong("belposttracker.ratedialog.launchCount", 0);
	       launch_count++;
	       editor.putLong("belposttracker.ratedialog.launchCount", launch_count);
	 
	        // Get the launch date
	        Long date_firstLaunch = prefs.getLong("belposttracker.ratedialog.launchDay", 0);
	        // A stored 0 means no first launch has been recorded yet, so the current time is taken
	        // and kept as the point that the delay counts from.
	        if (date_firstLaunch == 0) {
	            date_firstLaunch = System.currentTimeMillis();
	            editor.putLong("belposttracker.ratedialog.launchDay", date_firstLaunch);
	        }
	        
	        Integer daysToLaunchRate = prefs.getInt("belposttracker.ratedialog.launchToPromt", 0);
	        if (daysToLaunchRate == 0) {
	            
	        	// Math.random() is in [0, 1), so multiplying by 6 and truncating gives 0 to 5, and
	        	// the delay is 5 to 10 days inclusive. For example, 0.5 gives 3, so the delay is 8
	        	// days.
	        	daysToLaunchRate = 5 + (int)( Math.random() * ( 10 - 5 + 1 ) );
	            editor.putInt("belposttracker.ratedialog.launchToPromt", daysToLaunchRate);
	        }
	 
	         // The delay is converted to milliseconds in int arithmetic. With the largest delay of
	         // 10 days this is 864,000,000, which is still inside the int range. For a delay of 8
	         // days, the dialog is due 691,200,000 ms after the first launch.
	         if (launch_count >= 10 && System.currentTimeMillis() >= 
	                date_firstLaunch +
	                (
	                daysToLaunchRate * 24 * 60 * 60 * 1000)) {
	        	 

	        		// The uncommitted editor is passed on so the button handlers can add their own
	        		// values to it and commit them.
	        		showRateDialog(context,editor); 
	        	
	        }
	 
	        // Runs whether or not the dialog was shown, so the new launch count, first-launch time
	        // and delay are saved on every call. show() does not wait for the user, so this commit
	        // happens before any button is pressed.
	        editor.commit();
	    }
	 
	    /**
	     * The three handlers write into the editor they are given and commit it themselves,
	     * because the user answers after the caller has already committed.
	     */
	    public static void showRateDialog(final Context context,
	                                       final SharedPreferences.Editor editor) {   
	 
	        // Marks the prompt as done before opening the store page. openMarketPage sets the same
	        // flag again, but only if a store page actually opened.
	        final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	editor.putBoolean("belposttracker.ratedialog.dontshowagain", true);
	  	          	editor.commit();
	            	openMarketPage(context);
	            	return;
	            }
	        };
	        
	        
	        final DialogInterface.OnClickListener noDialogListener = new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	editor.putBoolean("belposttracker.ratedialog.dontshowagain", true);
	            	editor.commit();
	            	return;
	            }
	        };
	        
	        // Restarts the cycle from now: a new first-launch time, a new random delay of 5 to 10
	        // days, and a launch count of 0. Another 10 launches and the new number of days are
	        // needed before the prompt returns.
	        final DialogInterface.OnClickListener neutralDialogListener = new DialogInterface.OnClickListener() {
	        	
		            public void onClick(DialogInterface dialog, int which) {
		            	 
		            	Long date_firstLaunch = System.currentTimeMillis();
			   	            editor.putLong("belposttracker.ratedialog.launchDay", date_firstLaunch);
			   	            
			   	        Integer daysToLaunchRate = 5 + (int)( Math.random() * ( 10 - 5 + 1 ) );
	            
			   	            editor.putInt("belposttracker.ratedialog.launchToPromt", daysToLaunchRate);
			   	            editor.putLong("belposttracker.ratedialog.launchCount", 0);
		            editor.commit();
		            
		            		
		           
		            }
		        };
		 
	     
	 
	         String message = context.getResources().getString(R.string.rateDialogMessage);
	         String title = context.getResources().getString(R.string.rateDialogTitle);
	         String rateButton = context.getResources().getString(R.string.rateDialogRateButton);
	         String laterButton = context.getResources().getString(R.string.remindLaterButton);
	         String noButton = context.getResources().getString(R.string.noRateButton);
	        
	        // Because the dialog cannot be cancelled, back or a touch outside cannot close it, so
	        // it ends only through one of the three handlers.
	        new AlertDialog.Builder(context).setTitle(title)
	            .setMessage(message)
	            .setPositiveButton(rateButton, dialogClickListener)
	            .setNeutralButton(laterButton, neutralDialogListener)
	            .setNegativeButton(noButton, noDialogListener)
	            .setCancelable(false).create().show();
	       
	    }

	    /**
	     * When KEY_LIGHT_DESIGN_ASK_DIALOG is unset, the full chain is shown. When only that key
	     * is set, only the theme dialog is shown. When KEY_THEME_ASK_DIALOG is also set, nothing
	     * is shown.
	     */
	    public static void showStartupDialogs(final BelpostTrackerMainActivity activity) {
	    	
	    	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	    	
			 final Resources resources = activity.getResources();
			 final SharedPreferences.Editor editor = prefs.edit(); 
			 
	    	if(!prefs.getBoolean("KEY_LIGHT_DESIGN_ASK_DIALOG", false)){
	    		
	    		
	    		showChooseUiDialog(resources, editor , activity);
	    		
	    	} else {
	    		
	    		if (prefs.getBoolean("KEY_THEME_ASK_DIALOG", false)){
	    			return;
	    		} 
	    	
	    		showThemeDialog(resources, editor , activity);
	    		
	    	}
    		// Both flags are committed right after the first dialog is shown, before the user
    		// answers. So after one call, every later call returns early, even if the user closed
    		// the dialog or declined. Choices made later in the chain are committed separately by
    		// the theme dialog.
    		editor.putBoolean("KEY_THEME_ASK_DIALOG", true);
    		editor.putBoolean("KEY_LIGHT_DESIGN_ASK_DIALOG", true);
    		editor.commit();
	 
	       
	    }

	
	    /**
	     * Returns false only when no activity can handle the intent. Any other exception still
	     * reaches the caller.
	     */
	    private static boolean startActivitySafely(Context context,Intent intent) {
	        try {
	            context.startActivity(intent);
	            return true;
	        } catch (ActivityNotFoundException e) {
	             
	            return false;
	        } 
	    }
	 
	    /**
	     * First tries the store app's market: scheme, then the web store page. The don't-show flag
	     * is written through a fresh editor of the default preferences only when one of the two
	     * attempts opens.
	     */
	    public static void openMarketPage(Context context) {

	    	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	        final SharedPreferences.Editor editor = prefs.edit(); 
	    	
	        Intent i = new Intent(Intent.ACTION_VIEW);
	        String marketPageUrl = "market://details?id=" + context.getPackageName();
	        String playMarketPageUrl = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
	        i.setData(Uri.parse(marketPageUrl));
	 
	        if (!startActivitySafely(context, i)) {
	            i.setData(Uri.parse(playMarketPageUrl));
	            if (!startActivitySafely(context, i)) {
	                Toast.makeText(context,
	                        "Could not open Android market, please install the market app.",
	                        Toast.LENGTH_SHORT).show();
	                // When neither page opens, the user sees a toast and the flag stays unset, so
	                // the rate prompt can still come back.
	                return;
	            }
	        }
	        editor.putBoolean("belposttracker.ratedialog.dontshowagain", true);
			editor.commit();
			return;
	   }
	    
	    
	   /**
	    * Yes continues to the design dialog. No ends the chain without storing any design,
	    * floating-button or theme choice.
	    */
	   private static void showChooseUiDialog(final Resources resources, final SharedPreferences.Editor editor, final BelpostTrackerMainActivity activity){
	    	  
	        	final String dialogMessage = resources.getString(R.string.chooseUIMessage);
	        	final String yesButtonText = resources.getString(R.string.configureUIYes);
	        	final String noButtonText = resources.getString(R.string.configureUINo);
	    	    final ConfirmDialog.Builder builder =new ConfirmDialog.Builder(activity)
	    				.cancelable(true)
	    				.content(dialogMessage)
	    				.positiveText(yesButtonText)
	    				.negativeText(noButtonText);
	    				builder.callback(new ConfirmDialog.ButtonCallback() {
	    					@Override
	    					public void onPositive(ConfirmDialog confirmDialog) {

	    						showDesignDialog(resources,editor, activity);
	    						
	    					}

	    					@Override
	    					public void onNegative(ConfirmDialog confirmDialog) {
	    						
	    					}
	    				});
	    				// The dialog theme follows the color_theme_day boolean resource: LIGHT
	    				// when it is true and DARK otherwise. The other dialogs in the chain use
	    				// the same rule.
	    				builder.theme(activity.getResources().getBoolean(R.bool.color_theme_day) ? 
	    						DialogTheme.LIGHT : DialogTheme.DARK);
	    		
	    				builder.negativeColorRes(R.color.drawer_text);
	    				builder.positiveColorRes(R.color.drawer_text);
	    				
	    				builder.show();
	        }
	   
	   
	   /**
	    * Either button stores KEY_FLOAT_BUTTONS in the shared editor without committing it, then
	    * moves on to the theme dialog, whose buttons commit everything written so far.
	    */
	   private static void showFloatButtonDialog(final Resources resources, final SharedPreferences.Editor editor, final BelpostTrackerMainActivity activity){
    	  
       	final String dialogMessage = resources.getString(R.string.floatingButtonMessage);
       	final String yesButtonText = resources.getString(R.string.floatButtonButtonYes);
       	final String noButtonText = resources.getString(R.string.floatButtonButtonNo);
   	    final ConfirmDialog.Builder builder =new ConfirmDialog.Builder(activity)
   	    			.cancelable(true)
   				.content(dialogMessage)
   				.positiveText(yesButtonText)
   				.negativeText(noButtonText);
   				builder.callback(new ConfirmDialog.ButtonCallback() {
   					@Override
   					public void onPositive(ConfirmDialog confirmDialog) {

   						editor.putBoolean("KEY_FLOAT_BUTTONS", true);
   						showThemeDialog(resources, editor, activity);
   						
   						
   					}

   					@Override
   					public void onNegative(ConfirmDialog confirmDialog) {
   						
   						editor.putBoolean("KEY_FLOAT_BUTTONS", false);
   						showThemeDialog(resources, editor, activity);
   						
   					}
   				});
   				builder.theme(activity.getResources().getBoolean(R.bool.color_theme_day) ? 
   						DialogTheme.LIGHT : DialogTheme.DARK);
   		
   				builder.negativeColorRes(R.color.drawer_text);
   				builder.positiveColorRes(R.color.drawer_text);
   				
   				builder.show();
       }
	   
	   /**
	    * Positive selects DARK, negative selects LIGHT and neutral selects AUTO. Each button saves
	    * the type, commits the editor, including any design and floating-button values still
	    * pending, and recreates the activity so the new theme takes effect.
	    */
	   private static void showThemeDialog(final Resources resources, final SharedPreferences.Editor editor, 
			   							final BelpostTrackerMainActivity activity){
		  
	        	final String dialogMessage = resources.getString(R.string.themeManualDialogMessage);
	        	final String autoButtonText =  resources.getString(R.string.themeAuto);
		      	final String darkButtonText = resources.getString(R.string.themeDark);
		       	final String lightButtonText = resources.getString(R.string.themeLight);
		    	final ConfirmDialog.Builder builder =new ConfirmDialog.Builder(activity)
		    				.cancelable(true)
		    				.content(dialogMessage)
		    				.neutralText(autoButtonText)
		    				.positiveText(darkButtonText)
		    				.negativeText(lightButtonText);
		    				builder.callback(new ConfirmDialog.ButtonCallback() {
		    					@Override
		    					public void onPositive(ConfirmDialog confirmDialog) {
		    						ThemeUtils.saveThemeType(editor, ThemeUtils.ThemeType.DARK);
		    						editor.commit();
		    						activity.recreate();
		    						
		    					}
		    					@Override
		    					public void onNegative(ConfirmDialog confirmDialog) {
		    						ThemeUtils.saveThemeType(editor, ThemeUtils.ThemeType.LIGHT);
		    						editor.commit();
		    						activity.recreate();
		    					}
		    					@Override
		    					public void onNeutral(ConfirmDialog confirmDialog) {
		    						ThemeUtils.saveThemeType(editor, ThemeUtils.ThemeType.AUTO);
		    						editor.commit();
		    						activity.recreate();
		    					}
		    				});
		    				builder.theme(activity.getResources().getBoolean(R.bool.color_theme_day) ? 
		    						DialogTheme.LIGHT : DialogTheme.DARK);
		    		
		    				builder.negativeColorRes(R.color.drawer_text);
		    				builder.positiveColorRes(R.color.drawer_text);
		    				
		    				builder.show();
		        }

	    /**
	     * The new-design button stores KEY_LIGHT_DESIGN as false and the old-design button stores
	     * it as true. Both then open the floating-button dialog, and nothing is committed at this
	     * step.
	     */
	    private static void showDesignDialog(final Resources resources, final SharedPreferences.Editor editor , final BelpostTrackerMainActivity activity){
	    	  
        	final String dialogMessage = resources.getString(R.string.designDialogMessage);
        	final String newDesignButtonText = resources.getString(R.string.designNewButton);
        	final String oldDesignButtonText = resources.getString(R.string.designLightOldButton);
    	    final ConfirmDialog.Builder builder =new ConfirmDialog.Builder(activity)
    	    			.cancelable(true)
    				.content(dialogMessage)
    				.positiveText(newDesignButtonText)
    				.negativeText(oldDesignButtonText);
    				builder.callback(new ConfirmDialog.ButtonCallback() {
    					@Override
    					public void onPositive(ConfirmDialog confirmDialog) {
    						
    						editor.putBoolean("KEY_LIGHT_DESIGN",false);
    						showFloatButtonDialog(resources, editor, activity);
    						
    					}

    					@Override
    					public void onNegative(ConfirmDialog confirmDialog) {
    						
    						editor.putBoolean("KEY_LIGHT_DESIGN",true);
    						showFloatButtonDialog(resources, editor, activity);
    						
    					}
    				});
    				builder.theme(activity.getResources().getBoolean(R.bool.color_theme_day) ? 
    						DialogTheme.LIGHT : DialogTheme.DARK);
    		
    				builder.negativeColorRes(R.color.drawer_text);
    				builder.positiveColorRes(R.color.drawer_text);
    				
    				builder.show();
        }

}
