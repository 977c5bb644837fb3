/*
 * Configures a newly placed home-screen widget by linking it to a tracked parcel. onCreate reads
 * the widget id, finishes at once if it is invalid, and otherwise preloads a CANCELED result. If
 * some parcels have no widget yet, a dialog offers a new number or an existing one; if none do,
 * the add-parcel fragment opens directly. Choosing an existing parcel leads to completeSetup,
 * which stores the link, draws the widget, returns RESULT_OK with the code and id, and finishes.
 */
package me.empirical.android.widget.belposttracker.ui;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.TrackedParcel;
import me.empirical.android.widget.belposttracker.ui.fragments.AddAndConfigurationParcel;
import me.empirical.android.widget.belposttracker.utils.ParcelPreferences;
import me.empirical.android.widget.belposttracker.utils.ThemeUtils;
import me.empirical.android.widget.belposttracker.utils.WidgetUpdater;

import unnamed.R;
import unnamed.ConfirmDialog;
import unnamed.DialogTheme;

public class BelpostTrackerWidgetActivity extends AppCompatActivity {
    /**
     * The widget being configured, from the launching intent; every later step uses it to link and
     * draw.
     */
    private Integer appWidgetId;

    /**
     * Position 0 of the dialog opens the add-parcel form and position 1 lists the parcels that
     * have no widget. The dialog cannot be cancelled, so the user must pick one.
     */
    private void showChoiceDialog(final List<TrackedParcel> parcels) {
        String dialogTitle = getResources().getString(R.string.widgetDialogTitle);
        CharSequence[] commands = {getResources().getString(R.string.widgetFromNewNumber), getResources().getString(R.string.widgetFromExistedNumber)};

        // Dark theme is used exactly when the color_theme_day boolean resource is false.
        boolean isDarkThemeEnabled = !getResources().getBoolean(R.bool.color_theme_day);

        ConfirmDialog.Builder confirmDialogBuilder =
                new ConfirmDialog.Builder(this);
        confirmDialogBuilder.title(dialogTitle);
        confirmDialogBuilder.setItems(commands);
        confirmDialogBuilder.theme(
                isDarkThemeEnabled ?
                        DialogTheme.DARK :
                        DialogTheme.LIGHT);
        confirmDialogBuilder.cancelable(false);
        confirmDialogBuilder.setTextColorRes(R.color.drawer_text);
        confirmDialogBuilder
                .setItemClickListener(
                        2,
                        new ConfirmDialog.ItemClickListener() {

                            @Override
                            public void onItemClick(
                                    ConfirmDialog dialog,
                                    View view,
                                    int position,
                                    CharSequence item) {
                                if (position == 0) {
                                    showAddParcelFragment();
                                } else if (position == 1) {
                                    showExistingNumbers(parcels);
                                }
                            }
                        }
                ).show();
    }

    /**
     * Runs only after the user picks an existing parcel; the widget is drawn from stored info
     * before the result is returned.
     */
    private void completeSetup(final TrackedParcel trackedParcel) {
        String code = trackedParcel.getTrackingCode();
        // Associate the ID of the new widget with the parcel's tracking code.
        App.getDatabase().setWidgetId(code, appWidgetId);

        // Load the info for the given tracking code and show it on the widget
        WidgetUpdater.updateWidget(
                    ParcelPreferences.loadParcelInfo(this, code),
                    this,
                    appWidgetId, code
        );

        // The widget id extra lets the system match this RESULT_OK to the pending widget
        // placement; finish ends configuration.
        Intent resultValue = new Intent();
        resultValue.putExtra("me.empirical.android.widget.belposttracker.TRACKING_CODE", code);
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    /**
     * Each label is the tracking code followed by the parcel name in parentheses, e.g. code ABC
     * and name Gift give ABC(Gift). The clicked position indexes the same list.
     */
    private void showExistingNumbers(final List<TrackedParcel> parcels) {
        CharSequence[] items = new CharSequence[parcels.size()];
        for (int i = 0; i < parcels.size(); i++) {
            items[i] = parcels.get(i).getTrackingCode()+"("+parcels.get(i).getParcelName()+")";
        }
        ConfirmDialog.Builder confirmDialogBuilder = new ConfirmDialog.Builder(this);
        confirmDialogBuilder
                .setItems(items)
                .cancelable(false)
                .setItemClickListener(
                        2,
                        new ConfirmDialog.ItemClickListener() {
                            @Override
                            public void onItemClick(
                                    ConfirmDialog dialog,
                                    View view,
                                    int position,
                                    CharSequence item) {
                                completeSetup(parcels.get(position));
                            }
                        }
                ).show();
    }

    /**
     * Swaps in the parcel status layout and puts AddAndConfigurationParcel in its fragment slot,
     * passing the widget id on.
     */
    private void showAddParcelFragment() {
        setContentView(R.layout.parcel_status_activity);

        AdView adView = (AdView) findViewById(R.id.adView);
        if (adView != null) {
            final AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        FragmentManager fm = getSupportFragmentManager();

        Fragment fragment = new AddAndConfigurationParcel();

        fragment.setArguments(createArgs(appWidgetId));

        fm
                .beginTransaction()
                .add(
                        R.id.myfragment,
                        fragment)
                .commit();
    }

    /**
     * The calledClass value marks the fragment as opened from widget configuration, unlike
     * main_list_activity from the main screen.
     */
    public Bundle createArgs(Integer widgetId) {
        Bundle b = new Bundle();
        b.putString(
                "me.empirical.android.widget.belposttracker.TRACKING_CODE",
                "");
        b.putInt(
                "widgetId",
                widgetId
        );
        b.putString("calledClass", "widget_config_activity");
        return b;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(this);

        ThemeUtils.applyTheme(preferences);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Extract the widget ID from the Intent that triggered this Activity
        appWidgetId = getIntent().getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
        );

        // Finish the activity if no ID was found
        if (appWidgetId.intValue() == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // The result defaults to CANCELED until the configuration is completed.
        setResult(RESULT_CANCELED);

        // Display different dialogs depending on whether there are parcels without a widget
        List<TrackedParcel> parcels = App.getDatabase().getParcelsWithoutWidget();
        if (parcels.size() > 0) {
            showChoiceDialog(parcels);
        } else {
            showAddParcelFragment();
        }
    }
}
