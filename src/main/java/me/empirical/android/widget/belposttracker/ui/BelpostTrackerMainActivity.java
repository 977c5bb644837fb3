/*
 * Runs the main screen: a navigation drawer of parcel sections over one fragment slot, plus banner
 * and interstitial ads. onCreate builds the drawer model, fills the slot once, and wires the
 * drawer toggle and a back-stack listener that switches between the drawer icon and an up arrow. A
 * drawer click highlights the row, pops the back stack and prepares a new list fragment in
 * showSection. The fragment is only swapped in onDrawerClosed, once fragmentChangePending is set.
 * Static fields (activeInstance, selectedPosition, firstItemClick) are shared with listeners and
 * outlive any one instance.
 */
package me.empirical.android.widget.belposttracker.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.ParcelSection;
import me.empirical.android.widget.belposttracker.ui.fragments.ListParcelsNewViewFragment;
import me.empirical.android.widget.belposttracker.ui.fragments.StatusesFragment;
import me.empirical.android.widget.belposttracker.utils.AppDialogs;
import me.empirical.android.widget.belposttracker.utils.ThemeUtils;

import unnamed.R;
import unnamed.NavDrawerAdapter;
import unnamed.NavDrawerItem;
import unnamed.NavDrawerSection;
import unnamed.NavDrawerState;
import unnamed.NavItem;

public class BelpostTrackerMainActivity extends AppCompatActivity {
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    public View selectedView;
    private SharedPreferences preferences;
    /**
     * Drawer list position of the highlighted row; 3 is the item with id 103 (ACTIVE), which
     * matches the list fragment onCreate shows on a fresh start.
     */
    public static volatile int selectedPosition = 3;
    /**
     * Static, so once the first click clears it, it stays false for the rest of the process, even
     * across new instances of this activity.
     */
    public static volatile boolean firstItemClick = true;
    private NavDrawerState drawerConfig;
	/**
	 * Set in onCreate; the drawer toggle and the ad listener read it to reach a Context or the
	 * focused window.
	 */
	public static Activity activeInstance;
    public InterstitialAd interstitialAd;
    private ListParcelsNewViewFragment listFragment;
    /**
     * Set by showSection and cleared by onDrawerClosed, which then commits listFragment into the
     * fragment slot.
     */
    private boolean fragmentChangePending = false;


    /**
     * Builds StatusesFragment arguments: the tracking code under the package-scoped key and a
     * calledClass marker naming this screen.
     */
    private Bundle createArgs(String code) {
        Bundle b = new Bundle();
        b.putString(
                "me.empirical.android.widget.belposttracker.TRACKING_CODE",
                code);
        b.putString("calledClass", "main_list_activity");
        return b;
    }

    /**
     * Stores the current epoch time in milliseconds in default preferences; commit writes
     * synchronously before returning.
     */
    public static void saveAdClickTime(Context context) {
        SharedPreferences.Editor prefsEdit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefsEdit.putLong("postalservice.timeClickAd", System.currentTimeMillis());
        prefsEdit.commit();
    }

    /**
     * Returns one drawer row to its inactive look: transparent background and the inactive text
     * colour. A null view is ignored.
     */
    private void resetItemStyle(View selectedView) {
        if (selectedView != null) {
            selectedView.setBackgroundColor(Color.TRANSPARENT);

            TextView itemLabel = (TextView) selectedView.findViewById(R.id.navmenuitem_label);
            if (itemLabel != null) {
                itemLabel.setTextColor(
                        ContextCompat.getColor(
                                this, R.color.drawer_in_active_item_text));
            }
        }
    }

    /**
     * Starts at child index 1, so the first visible child is never restyled; with the list
     * unscrolled that is the section header at position 0. Only visible children are touched,
     * since getChildAt indexes what is on screen.
     */
    private void resetItemStyles(AdapterView<?> parent) {
		for (int i = 1; i < parent.getChildCount(); i++) {
			View v = parent.getChildAt(i);
			resetItemStyle(v);
		}
	}

    /**
     * Gives a row the active background and text colour; the counterpart of resetItemStyle.
     */
    private void highlightItem(View view) {
        if (view != null) {
            view.setBackgroundColor(ContextCompat.getColor(this, R.color.drawer_active_item_background));

            TextView itemLabel = (TextView) view.findViewById(R.id.navmenuitem_label);
            itemLabel.setTextColor(ContextCompat.getColor(this, R.color.drawer_active_item_text));
        }
    }

    /**
     * Moves the highlight from the old row to the clicked one, then opens the section. Example:
     * the first click on position 1 takes child 3 as selectedView (the default highlight) and
     * resets all rows. Because child 3 differs from the clicked view, it is reset again. Child 1
     * is highlighted, selectedPosition becomes 1, and selectItem(1) opens section 101.
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // On the first click, selectedView has not been tracked yet, so it is taken from the
            // remembered position and every row is cleared.
            if (firstItemClick) {
                selectedView = parent.getChildAt(selectedPosition);
                resetItemStyles(parent);
            }

            firstItemClick = false;

            // Clicking the same row again, or having no previous row, clears all rows; otherwise
            // only the previous row is cleared.
            if (selectedView == null || selectedView == view) {
                resetItemStyles(parent);
            } else {
                resetItemStyle(selectedView);
            }

            selectedView = view;
            highlightItem(selectedView);

            selectedPosition = position;

            selectItem(position);

        }
    }

    /**
     * The position indexes straight into the NavItem array from buildDrawerConfig, so list order
     * and array order must stay the same.
     */
    private void selectItem(int position) {
        NavItem item = drawerConfig.getItems()[position];

        // Prepares the fragment before closing the drawer, so onDrawerClosed finds
        // fragmentChangePending already set.
        showSection(item.getId());

        drawerList.setItemChecked(position, true);
        // The action bar title changes only for items whose isHighlighted is true.
        if (item.isHighlighted()) {
            setTitle(item.getTitle());
        }
        if (drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawer(drawerList);
        }
    }

    /**
     * Every call counts toward App.addAdCount, including ids with no case here, such as the header
     * 100. Each case clears the whole back stack and prepares a new list fragment for one
     * ParcelSection. The fragment is not committed here; onDrawerClosed does that.
     */
    private void showSection(int id) {
        App.addAdCount(this);
        switch (id) {
            case 101:
                fragmentChangePending = true;
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                listFragment = new ListParcelsNewViewFragment();
                listFragment.setMainActivity(this);
                listFragment.prepareContent(ParcelSection.ALL, getBaseContext());
                break;

            case 102:
                fragmentChangePending = true;
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                listFragment = new ListParcelsNewViewFragment();
                listFragment.setMainActivity(this);
                listFragment.prepareContent(ParcelSection.MARKED, getBaseContext());
                break;

            case 103:
                fragmentChangePending = true;
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                listFragment = new ListParcelsNewViewFragment();
                listFragment.setMainActivity(this);
                listFragment.prepareContent(ParcelSection.ACTIVE, getBaseContext());
                break;

            case 104:
                fragmentChangePending = true;
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                listFragment = new ListParcelsNewViewFragment();
                listFragment.setMainActivity(this);
                listFragment.prepareContent(ParcelSection.NEWSTATUS, getBaseContext());
                break;

            case 105:
                fragmentChangePending = true;
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                listFragment = new ListParcelsNewViewFragment();
                listFragment.setMainActivity(this);
                listFragment.prepareContent(ParcelSection.DELIVERED, getBaseContext());
                break;
        }
    }

    /**
     * With entries on the back stack, the hamburger is hidden and an up arrow is shown; clicking
     * it pops the stack through the toolbar navigation listener set in onCreate. With an empty
     * stack, the drawer indicator returns.
     */
    private void updateNavigationState() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            drawerToggle.setDrawerIndicatorEnabled(false);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                drawerToggle.setDrawerIndicatorEnabled(true);
            }
        }
    }

    private void setDrawerShadow() {
        drawerLayout.setDrawerShadow(drawerConfig.getDrawerShadowResId(), Gravity.START);
    }

    /**
     * Builds the drawer model: a header (id 100) and five section items whose ids 101–105 match
     * the cases in showSection. It also holds the layout, view ids, shadow, accessibility strings
     * and the adapter that renders the items.
     */
    private NavDrawerState buildDrawerConfig() {
        Resources res = getResources();

        String menuSectionParcels = res.getString(R.string.menuSectionParcels);
        String itemSectionAll = res.getString(R.string.parcelsSectionAll);
        String itemSectionMarked = res.getString(R.string.parcelsSectionMarked);
        String itemSectionActive = res.getString(R.string.parcelsSectionActive);
        String itemSectionNewstatus = res.getString(R.string.parcelsSectionNewStatusActionBar);
        String itemSectionDelivered = res.getString(R.string.parcelsSectionDelivered);

        NavItem[] items = {
                NavDrawerSection.create(100, menuSectionParcels),
                NavDrawerItem.create(
                        101,
                        itemSectionAll,
                        "navdrawer_friends",
                        false,
                        this),
                NavDrawerItem.create(
                        102,
                        itemSectionMarked,
                        "navdrawer_airport",
                        false,
                        this),
                NavDrawerItem.create(
                        103,
                        itemSectionActive,
                        "navdrawer_airport",
                        false,
                        this),
                NavDrawerItem.create(
                        104,
                        itemSectionNewstatus,
                        "navdrawer_airport",
                        false,
                        this),
                NavDrawerItem.create(
                        105,
                        itemSectionDelivered,
                        "navdrawer_airport",
                        false,
                        this)
        };

        NavDrawerState navDrawerState = new NavDrawerState();
        navDrawerState.setLayoutResId(R.layout.main_layout);
        navDrawerState.setDrawerLayoutId(R.id.drawer_layout);
        navDrawerState.setDrawerListId(R.id.left_drawer);
        navDrawerState.setItems(items);
        navDrawerState.setDrawerShadowResId(R.drawable.drawer_shadow);
        navDrawerState.setDrawerOpenResId(R.string.drawer_open);
        navDrawerState.setDrawerCloseResId(R.string.drawer_close);
        NavDrawerAdapter navDrawerAdapter =
                new NavDrawerAdapter(
                        this,
                        R.layout.navdrawer_item,
                        items);
        navDrawerState.setAdapter(navDrawerAdapter);
        return navDrawerState;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Preload the AsyncTask class
		try {
			// Any failure is swallowed so startup goes on.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
		}
		// Published before any listener that reads it is registered.
		activeInstance = this;

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Runs before setContentView, so it comes before the layout is inflated.
        ThemeUtils.applyTheme(preferences);

        AppDialogs.showStartupDialogs(this);
        AppDialogs.showRateDialogIfDue(this);

        // Keeps the up arrow and drawer icon in step with the back stack on every push and pop.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateNavigationState();
            }
        });
        
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The layout id comes from the drawer model, so the model must be built before
        // setContentView.
        drawerConfig = buildDrawerConfig();

        setContentView(drawerConfig.getLayoutResId());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        // Only a fresh start adds the first fragment; on recreation the FragmentManager restores
        // the one already in the slot, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            int widgetID =
                    getIntent().getIntExtra(
                            AppWidgetManager.EXTRA_APPWIDGET_ID,
                            AppWidgetManager.INVALID_APPWIDGET_ID);

            boolean clickedNotification = getIntent().getBooleanExtra(
                    "me.empirical.android.widget.belposttracker.CLICKED_NOTIFICATION", false
            );

            FragmentManager fm = getSupportFragmentManager();

            Fragment fragment;


            // A notification tap takes priority over a widget id. Both open StatusesFragment for
            // one code; otherwise the ACTIVE parcel list is shown.
            if (clickedNotification) {
                fragment = new StatusesFragment();

                fragment.setArguments(createArgs(getIntent().getStringExtra("me.empirical.android.widget.belposttracker.TRACKING_CODE")));
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            } else if (widgetID != AppWidgetManager.INVALID_APPWIDGET_ID) {
                fragment = new StatusesFragment();

                fragment.setArguments(createArgsForId(widgetID));
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            } else {
                fragment = new ListParcelsNewViewFragment();
                ((ListParcelsNewViewFragment) fragment).setMainActivity(this);
                ((ListParcelsNewViewFragment) fragment).prepareContent(ParcelSection.ACTIVE, getBaseContext());
            }

            fm
                    .beginTransaction()
                    .add(
                            R.id.myfragment,
                            fragment,
                            "myFragment"
                    )
                    .commit();
        }

        // These lookups need setContentView to have run, and the drawer toggle below needs
        // drawerLayout.
        drawerLayout = (DrawerLayout) findViewById(drawerConfig.getDrawerLayoutId());
        drawerList = (ListView) findViewById(drawerConfig.getDrawerListId());

        drawerList.setAdapter(drawerConfig.getAdapter());
        drawerList.setOnItemClickListener(new DrawerItemClickListener());

        setDrawerShadow();
        
        drawerToggle =
        		new ActionBarDrawerToggle(
        				this,
        				drawerLayout,
        				toolbar,
        				drawerConfig.getDrawerOpenResId(),
        				drawerConfig.getDrawerCloseResId()) {
        			@Override
        			public void onDrawerOpened(View view) {
                        // Hides the soft keyboard when the drawer opens, only if a focused view
                        // with a window token exists.
                        InputMethodManager imm = (InputMethodManager) activeInstance.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (activeInstance.getCurrentFocus() != null && activeInstance.getCurrentFocus().getWindowToken() != null && imm != null) {
                            imm.hideSoftInputFromWindow(activeInstance.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }

        				// Triggers onPrepareOptionsMenu, which hides the all_menu group while the
        				// drawer is open.
        				BelpostTrackerMainActivity.this.supportInvalidateOptionsMenu();
        			}

                    @Override
                    @SuppressLint("InlinedApi")
                    public void onDrawerClosed(View view) {
        				BelpostTrackerMainActivity.this.supportInvalidateOptionsMenu();

                        // Commits the fragment prepared by showSection only after the drawer has
                        // finished closing. Fade animations are used for both the forward and the
                        // pop transitions.
                        if (fragmentChangePending) {
                            fragmentChangePending = false;

                            FragmentTransaction ft = BelpostTrackerMainActivity.this.getSupportFragmentManager().beginTransaction();
                            ft.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out, R.anim.abc_fade_in, R.anim.abc_fade_out);
                            ft.replace(R.id.myfragment, listFragment).commit();
                        }
        			}
        		};
        
        // Handles the up arrow shown by updateNavigationState by popping one back-stack entry.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getSupportFragmentManager().popBackStack();
			}
		});
        
        drawerLayout.addDrawerListener(drawerToggle);
        
        // Sets the initial icon state, since the listener fires only on later back-stack changes.
        updateNavigationState();


        // Ads load only if the layout contains the adView. In that case the interstitial is
        // created and its first request is sent here.
        AdView adView = (AdView) findViewById(R.id.adView);
        if (adView != null) {
            final AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.admob_publisher_id_full_Screen));
            AdRequest adFullScreenRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adFullScreenRequest);
            interstitialAd.setAdListener(adListener);
        }
    }

    /**
     * A field initializer, so it exists before onCreate passes it to setAdListener.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            Log.d("onAdClosed", "runned");
            final AdRequest adFullScreenRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adFullScreenRequest);
            interstitialAd.setAdListener(adListener);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
        }

        @Override
        public void onAdLeftApplication() {
            if (activeInstance != null) {
                BelpostTrackerMainActivity.saveAdClickTime(activeInstance);
            }
        }

        @Override
        public void onAdLoaded() {
            Log.d("onAdLoaded", "runned");
            App.setInterstitialAd(interstitialAd);
        }
    };

    /**
     * Resolves the parcel attached to a widget id through the database and builds the same
     * argument keys as createArgs.
     */
    public Bundle createArgsForId(Integer widgetId) {
        Bundle b = new Bundle();
        b.putString(
                "me.empirical.android.widget.belposttracker.TRACKING_CODE",
                App.getDatabase().getParcelByWidgetId(widgetId.intValue()).getTrackingCode());
        b.putString("calledClass", "main_list_activity");
        return b;
    }

	public boolean isDrawerOpen() {
		return drawerLayout.isDrawerOpen(drawerList);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final ActionBarDrawerToggle toggle = drawerToggle;

        if (toggle != null && toggle.onOptionsItemSelected(item)) {
            return true;
        }

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.mainActivityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.mainActivityPaused();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int value = savedInstanceState.getInt("KEY_Display_Option");
        if(value!=0){
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayOptions(value);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when getSupportActionBar() is non-null. If it isn't saved, onRestoreInstanceState reads 0.
        if (getSupportActionBar()!= null) {
            outState.putInt("KEY_Display_Option", getSupportActionBar().getDisplayOptions());

        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The all_menu group is hidden whenever drawerLayout.isDrawerOpen(drawerList) holds, the same check
        // isDrawerOpen uses.
        boolean drawerOpen = drawerLayout.isDrawerOpen(drawerList);
        menu.setGroupVisible(R.id.all_menu, !drawerOpen);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }
}
