/*
 * Provides the form for adding a tracked parcel or editing an existing one, optionally tied to a
 * home-screen widget. onCreateView reads the tracking code, widget id and caller tag from the
 * fragment arguments and builds the spinners and fields. In edit mode it also fills them from the
 * database and the stored start date. Pressing OK validates the form and hands off to saveParcel,
 * which replaces the database row, moves per-code data when the code changed, stores the start
 * date, schedules the refresh alarm and, when a widget is attached, pushes a widget update. It
 * then starts a background refresh for new or recoded parcels and either finishes the
 * widget-configuration activity or clears the back stack.
 */
package me.empirical.android.widget.belposttracker.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Calendar;
import java.util.Date;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.ParcelStatus;
import me.empirical.android.widget.belposttracker.beans.ParcelInfo;
import me.empirical.android.widget.belposttracker.beans.TrackedParcel;
import me.empirical.android.widget.belposttracker.logic.UpdateParcelTask;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerWidgetProvider;
import me.empirical.android.widget.belposttracker.utils.AlarmScheduler;
import me.empirical.android.widget.belposttracker.utils.DateFormatter;
import me.empirical.android.widget.belposttracker.utils.FieldValidator;
import me.empirical.android.widget.belposttracker.utils.ParcelPreferences;
import me.empirical.android.widget.belposttracker.utils.ResourceIds;
import me.empirical.android.widget.belposttracker.utils.TrackedUriStore;
import me.empirical.android.widget.belposttracker.utils.UpdatePeriods;
import me.empirical.android.widget.belposttracker.utils.WidgetUpdater;

import unnamed.ParcelDatabase;
import unnamed.R;

/**
 * This class is responsible for actually adding data into db Tracked Parcel
 * and setting up all needed parameters for this parcel
 */
public class AddAndConfigurationParcel extends Fragment {

    /**
     * Refresh period chosen in the update-period spinner; it is set only by that spinner's
     * selection listener through UpdatePeriods.positionToPeriod, and saved with the parcel.
     */
    private int updatePeriod;

    /**
     * Caller tag from the arguments: "configuration_parcel_activity" switches on edit mode, and
     * "widget_config_activity" makes saving finish the activity instead of popping the back stack.
     */
    private String callingClass;

    private Spinner updatePeriodSpinner;

    /**
     * Set in onAttach and used as the Context for adapters, preferences, date formatting and
     * dialogs, so it must be set before onCreateView runs.
     */
    private Activity hostActivity;

    /**
     * Backs the date picker: the dialog opens on its day, and dateSetListener writes the chosen
     * day back while leaving its time of day as it was when the fragment was created.
     */
    private Calendar calendar = Calendar.getInstance();

    private EditText trackingCodeField;

    /**
     * Fragment arguments kept from onCreate; onCreateView reads them without a null check, so the
     * fragment must be created with arguments.
     */
    private Bundle bundle;

    /**
     * Tracking code the form was opened with. validateForm compares the typed code against it, and
     * saveParcel treats it as the old code to delete or rename.
     */
    private String trackingCode;

    private EditText parcelNameField;

    /**
     * Widget to refresh after saving, or ResourceIds.noWidgetId when there is none; in edit mode
     * it is replaced by the id stored with the parcel.
     */
    private Integer widgetId;

    /**
     * Cleared only in edit mode; a new parcel gets a loading placeholder on the widget and always
     * triggers a background refresh.
     */
    private boolean isNewParcel = true;

    private EditText startTimeField;

    /**
     * Set by saveParcel when the code was edited; it forces the saved parcel active and triggers
     * an immediate refresh.
     */
    private boolean trackingCodeChanged = false;

    private Spinner startDateSpinner;
    private View manualDateLayout;
    /**
     * True while position 0 of the start-date spinner is selected; saveParcel then stores 0
     * instead of the date shown in startTimeField.
     */
    private boolean useCurrentStartDate = true;
    private Button okButton;

    /**
     * Copies the picked day into calendar and reshows it; the month is zero-based in both
     * DatePicker and Calendar, so it passes through unchanged.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            updateStartTimeField();
        }
    };

    /**
     * Parses the field with the same DateFormatter that filled it, so the text must stay in that
     * format for the round trip to work.
     */
    private Date getStartDate() {
        return DateFormatter.parse(hostActivity, startTimeField.getText().toString());
    }

    /**
     * Queues UpdateParcelTask on the serial executor, so tasks run one at a time in submission
     * order rather than in parallel; executeOnExecutor exists only from API 11, which the NewApi
     * suppression covers.
     */
    @SuppressLint("NewApi")
    private void runUpdateTask(String trackingCode) {
        UpdateParcelTask updateParcelTask = new UpdateParcelTask();

        updateParcelTask.executeOnExecutor(
                AsyncTask.SERIAL_EXECUTOR, hostActivity, trackingCode);
    }

    /**
     * Fill field of edit mode.
     */
    private void fillForm(TrackedParcel trackedParcel) {
        // Maps the stored period back to a spinner position, the reverse direction of
        // positionToPeriod in the spinner listener, so the spinner shows the saved period.
        int updatePeriodSpinnerPositionId = UpdatePeriods.periodToPosition(trackedParcel.getUpdateTime());

        updatePeriodSpinner.setSelection(updatePeriodSpinnerPositionId);

        trackingCodeField.setText(trackedParcel.getTrackingCode());

        String parcelName = trackedParcel.getParcelName();
        parcelNameField.setText(parcelName);
    }

    /**
     * Validate status of all fields form.
     */
    private boolean validateForm(Resources resources) {
        // validate parcel name
        boolean isValid = FieldValidator.validateName(resources, parcelNameField);

        // validate tracking code
        if (!FieldValidator.validateTrackingCode(resources, trackingCodeField, true)) {
            // The flag is only ever lowered, so each later check still runs and one failure keeps
            // the whole form invalid.
            isValid = false;
        }

        // Only a code that differs from the one the form opened with is checked for duplicates, so
        // keeping a parcel's own code does not fail: opened with "AB123" and a field holding "
        // AB123 ", trimming makes them equal and the taken check is skipped.
        boolean hasChanged = !this.trackingCode.equals(trackingCodeField.getText().toString().trim());

        if (hasChanged && FieldValidator.isTrackingCodeTaken(resources, trackingCodeField)) {
            isValid = false;
        }

        return isValid;
    }

    /**
     * Shows calendar's date clamped to now, so a future day such as tomorrow is shown as today;
     * this backs up the max date set on the dialog.
     */
    private void updateStartTimeField() {
        Date now = new Date();
        Date date = calendar.getTime();

        if (date.after(now)) {
            date = new Date();
        }

        String s = DateFormatter.format(hostActivity, date);
        startTimeField.setText(s);
    }

    private void initViews(View v) {
        // Start-date mode spinner; the listener below treats its position 0 as the current date
        // and position 1 as a manual date.
        startDateSpinner = (Spinner) v.findViewById(R.id.choose_type_start_date);
        ArrayAdapter<CharSequence> spinnerArrayAdapter = ArrayAdapter.createFromResource(hostActivity,
                R.array.typetrack, R.layout.simple_spinner_item);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        startDateSpinner.setAdapter(spinnerArrayAdapter);

        startTimeField = (EditText) v.findViewById(R.id.startTrackingTime);
        // Must follow the startTimeField lookup, because the click listener is attached to that
        // field.
        setupDatePicker(v);

        initUpdatePeriodSpinner(v);

        trackingCodeField = (EditText) v.findViewById(R.id.tracking_code);

        parcelNameField = (EditText) v.findViewById(R.id.name_tracking_parcel);
        // Revalidates the name on every edit, so its error state follows the text as it is typed.
        parcelNameField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                Resources resources = getActivity().getResources();
                FieldValidator.validateName(resources, parcelNameField);
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        okButton = (Button) v.findViewById(R.id.main_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClicked(v);
            }
        });

        manualDateLayout = v.findViewById(R.id.manual_date_layout);
        startDateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // INVISIBLE rather than GONE keeps the layout's space, so the form does not shift
                // when toggling; any other position leaves the mode unchanged.
                if (position == 0) {
                    manualDateLayout.setVisibility(View.INVISIBLE);
                    useCurrentStartDate = true;
                } else if (position == 1) {
                    manualDateLayout.setVisibility(View.VISIBLE);
                    useCurrentStartDate = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initUpdatePeriodSpinner(View v) {
        updatePeriodSpinner = (Spinner) v.findViewById(R.id.updatePeriodSpinner);
        ArrayAdapter<CharSequence> spinnerArrayAdapter = ArrayAdapter.createFromResource(hostActivity,
                R.array.updatePeriodArray, R.layout.simple_spinner_item);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_period);
        updatePeriodSpinner.setAdapter(spinnerArrayAdapter);

        // default selected update period position
        updatePeriodSpinner.setSelection(3);

        // The default selection made above is reported through this listener once the spinner lays
        // out, which is how updatePeriod gets its first value.
        updatePeriodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updatePeriod = UpdatePeriods.positionToPeriod(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Save all data to Db Tracked parcel
     * and set up alarm to send info about update of time of tracking
     */
    private void saveParcel(View v) {
        Context context = getActivity();

        String trackingCode = trackingCodeField.getText().toString();
        String name = parcelNameField.getText().toString();

        // this.trackingCode still holds the code the form opened with, so it names the row to
        // replace even if the user typed a new code.
        String oldTrackingCode = this.trackingCode;

        ParcelDatabase dbHandler = App.getDatabase();

        TrackedParcel oldTrackedParcel = dbHandler.getParcelByTracking(oldTrackingCode);

        // These flags must be read before deleteParcel, because the old row is gone afterwards.
        Boolean isHistoryExists = oldTrackedParcel.getHistoryExists();
        Boolean isLoaded = oldTrackedParcel.getLoaded();

        // The parcel is replaced with a delete followed by addParcel below rather than updated in
        // place, so every column is rebuilt from the form and the flags saved above.
        dbHandler.deleteParcel(oldTrackingCode);

        // On a code change, preferences, stored statuses, widget data and the tracked-URI list
        // move to the new code, isLoaded is forced true, and the parcel is made active so that it
        // gets an alarm.
        if (!trackingCode.equals(oldTrackingCode)) {
            ParcelPreferences.moveTrackingCode(context, oldTrackingCode, trackingCode);
            dbHandler.deleteStatuses(oldTrackingCode);
            BelpostTrackerWidgetProvider.removeWidgetData(hostActivity, this.trackingCode);
            TrackedUriStore.addTrackedUri(trackingCode, context);

            isLoaded = true;
            trackingCodeChanged = true;
        }

        ParcelPreferences.saveParcelName(context, trackingCode, name);

        TrackedParcel newTrackedParcel = new TrackedParcel();

        // Name, code and period come from the form, and the widget id from the arguments or
        // database; the marked and history flags carry over from the old row. For example, an
        // inactive parcel whose code was not changed stays inactive.
        newTrackedParcel.setParcelName(name).
                setTrackingCode(trackingCode).
                setUpdateTime(updatePeriod).
                setWidgetId(widgetId).
                setLoaded(isLoaded).
                setHistoryExists(isHistoryExists).
                setMarked(oldTrackedParcel.isMarked()).
                setActive(trackingCodeChanged || oldTrackedParcel.isActive());

        ParcelInfo parcelInfo = ParcelPreferences.loadParcelInfo(App.getAppContext(), trackingCode);

        newTrackedParcel.setParcelInfo(parcelInfo);

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(hostActivity).edit();
        // 0 marks "use current date"; onCreateView reads it back the same way and then selects
        // spinner position 0.
        if (useCurrentStartDate) {
            editor.putLong("me.empirical.android.widget.belposttracker.START_TRACKING_DATE_" + trackingCode, 0);
        } else {
            Date startDate = getStartDate();
            editor.putLong("me.empirical.android.widget.belposttracker.START_TRACKING_DATE_" + trackingCode,
                    startDate.getTime());
        }
        // commit writes synchronously, so the start date is stored before the widget update and
        // the refresh task start.
        editor.commit();

        dbHandler.addParcel(newTrackedParcel);

        // Re-reads the saved row only to log it.
        TrackedParcel parcel = dbHandler.getParcelByTracking(trackingCode);
        Log.d("getData ParcelName ", parcel.getParcelName() + " TrackingNumber " + parcel.getTrackingCode()
                + " UpdateTime " + parcel.getUpdateTime()
                + " WidgetId " + parcel.getWidgetId() + "oldMark " + parcel.getHistoryExists());

        Log.d("mainOk", "tag: me.empirical.android.widget.belposttracker.UPDATE_PERIOD_VALUE_" + trackingCode
                + " update time: " + updatePeriod + " oldMark! " + isHistoryExists);

        // set alarm to update parcel info
        Log.d("Ok Button", "First onUpdate broadcast sending...");

        // Schedules the periodic refresh using the period saved in newTrackedParcel; a delivered
        // (inactive) parcel gets none.
        if (newTrackedParcel.isActive())
            AlarmScheduler.setAlarm(context, newTrackedParcel);

        // Widget work runs only when a widget is attached; otherwise no broadcast, widget update
        // or activity result is produced.
        if (widgetId != ResourceIds.noWidgetId) {
            Intent intent = new Intent(context, BelpostTrackerWidgetProvider.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra("me.empirical.android.widget.belposttracker.TRACKING_CODE", trackingCode);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

            if (null != context)
                context.sendBroadcast(intent);

            Intent result = new Intent();
            result.putExtra("me.empirical.android.widget.belposttracker.TRACKING_CODE", trackingCode);
            result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

            // A new parcel has no stored info yet, so the widget shows a LOADING placeholder with
            // a zero date, while an edited parcel shows its stored info at once.
            WidgetUpdater.updateWidget(isNewParcel ?
                            new ParcelInfo(name, ParcelStatus.LOADING, "", new Date(0), Color.YELLOW) :
                            ParcelPreferences.loadParcelInfo(context, trackingCode),
                    context, widgetId, trackingCode);

            // The result carries the code and widget id back to the caller; a widget configuration
            // activity has to finish with RESULT_OK and the widget id for the widget to be kept.
            if (getActivity() != null)
                getActivity().setResult(Activity.RESULT_OK, result);
        }

        // Edits that keep the same code skip the immediate refresh and are left to the alarm.
        if (isNewParcel || trackingCodeChanged) {
            runUpdateTask(trackingCode);
        }

        if ("widget_config_activity".equals(callingClass)) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            ListParcelsNewViewFragment.reloadRequested = true;
            // Passing null with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, not just
            // this fragment.
            if (getActivity() != null && getActivity().getSupportFragmentManager() != null)
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    private void setupDatePicker(View v) {
        startTimeField.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onClick(View v) {
                // Opens on the day held in calendar and caps selection at the current moment, so
                // future dates cannot be picked.
                DatePickerDialog datePickerDialog = new DatePickerDialog(hostActivity, dateSetListener,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.show();
            }
        });
    }

    public void onOkClicked(View v) {
        // The id check makes the method do nothing for any other view passed in.
        if (v.getId() == R.id.main_ok) {
            Resources resources = getActivity().getResources();

            boolean isFormValid = validateForm(resources);
            if (isFormValid) {
                saveParcel(v);

            } else {
                String errorMessage = resources.getString(R.string.formError);
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Scans started from onOptionsItemSelected return here with the integrator's request code,
        // and the scanned text replaces the tracking code field.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

            String scanningResultContents = scanningResult.getContents();
            trackingCodeField.setText(scanningResultContents);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps these fields across configuration changes, and onAttach
        // then points hostActivity at the new activity.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            bundle = getArguments();
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The scan action needs FROYO or later. The camera check runs only from GINGERBREAD, where
        // FEATURE_CAMERA_FRONT exists, and on FROYO itself the menu is added without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

                PackageManager pm = hostActivity.getPackageManager();
                boolean hasFrontCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
                boolean hasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);

                if (hasFrontCamera || hasCamera) {
                    inflater.inflate(R.menu.add_parcel_actions, menu);
                }
            } else {
                inflater.inflate(R.menu.add_parcel_actions, menu);
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(hostActivity);

        // Inflated with no parent, so layout params on the root tag are not applied; the
        // InflateParams suppression covers this.
        View v = inflater.inflate(R.layout.parcel_configuration_fragement, null);
        v.setDrawingCacheEnabled(false);

        trackingCode = bundle.getString("me.empirical.android.widget.belposttracker.TRACKING_CODE");
        widgetId = bundle.getInt("widgetId");
        callingClass = bundle.getString("calledClass");

        initViews(v);

        AppCompatActivity activity = (AppCompatActivity) hostActivity;
        // Edit mode: the form is filled from the stored row and start date, and the widget id is
        // taken from the database rather than the arguments.
        if ("configuration_parcel_activity".equals(callingClass)) {
            ParcelDatabase databaseHandler = App.getDatabase();
            TrackedParcel parcel = databaseHandler.getParcelByTracking(trackingCode);
            fillForm(parcel);
            isNewParcel = false;

            widgetId = parcel.getWidgetId();
            trackingCode = bundle.getString("me.empirical.android.widget.belposttracker.TRACKING_CODE");
            long startTrackingTime = sharedPreferences.getLong(
                    "me.empirical.android.widget.belposttracker.START_TRACKING_DATE_" + trackingCode, 0);
            // A stored 0, or a missing entry, selects current-date mode and shows today; any other
            // value selects manual mode and shows that saved date.
            if (startTrackingTime == 0) {
                useCurrentStartDate = true;
            } else {
                useCurrentStartDate = false;
            }
            if (useCurrentStartDate) {
                startDateSpinner.setSelection(0);
                String start = DateFormatter.format(hostActivity, new Date());
                startTimeField.setText(start);
            } else {
                startDateSpinner.setSelection(1);

                String start = DateFormatter.format(hostActivity, new Date(startTrackingTime));
                startTimeField.setText(start);
            }

            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setTitle(R.string.editParcelTitle);
            }
        } else {
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setSubtitle(R.string.addParcelTitle);
            }
            String start = DateFormatter.format(hostActivity, new Date());
            startTimeField.setText(start);
        }

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_scan_code) {
            // forSupportFragment routes the scan result to this fragment's onActivityResult rather
            // than the activity's; the beep is turned off.
            IntentIntegrator.forSupportFragment(this).setBeepEnabled(false)
                    .initiateScan();

            return true;

        } else if (menuItem.getItemId() == R.id.home) {
            // Home pops one back-stack entry, and the item then still falls through to the
            // superclass handler.
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }

            if (null != hostActivity) {
                ActionBar actionBar = ((AppCompatActivity) hostActivity).getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
