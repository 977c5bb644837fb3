/*
 * Shows a dialog for choosing how ListParcelsNewViewFragment sorts parcels, pre-filled with the
 * sort key and ascending flag read from the default SharedPreferences. Tapping a sort row saves
 * that key together with the checkbox state, reloads the fragment if either value changed, and
 * dismisses the dialog. Closing the dialog any other way saves only a changed ascending flag.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import me.empirical.android.widget.belposttracker.ui.fragments.ListParcelsNewViewFragment;

@SuppressLint("InflateParams")
public class SortDialogHelper {

	private static final String SORT_TYPE_KEY = "me.empirical.android.widget.belposttracker.ui.sortType";
	private static final String SORT_ASCKENDING_KEY = "me.empirical.android.widget.belposttracker.ui.sortAsckending";

	public static void showSortDialog(final Activity activity, final ListParcelsNewViewFragment fragment) {

		String title = activity.getResources().getString(R.string.sortDialogTitle);

		ConfirmDialog.Builder builder = new ConfirmDialog.Builder(activity);

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Without an inflater the method returns and no dialog is shown.
		if (inflater == null) {
			return;
		}

		final View dialogLayout = inflater.inflate(R.layout.alert_dialog_sort, null);

		final CheckBox sortAsckending = (CheckBox) dialogLayout.findViewById(R.id.sortAsckending);
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		// Defaults to the EVENT_DATE key and ascending order when nothing has been stored yet.
		String sortType = preferences.getString(SORT_TYPE_KEY, MainSortType.EVENT_DATE.getKey());
		boolean asckending = preferences.getBoolean(SORT_ASCKENDING_KEY, true);
		sortAsckending.setChecked(asckending);

		sortAsckending.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The order change is saved when the dialog is dismissed.
			}
		});

		final RadioGroup radioGroup = (RadioGroup) dialogLayout.findViewById(R.id.groupSort);
		// If fromKey maps the stored key to none of these four types, no radio button starts
		// checked.
		if (MainSortType.EVENT_DATE.equals(MainSortType.fromKey(sortType))) {
			radioGroup.check(R.id.sortEventTime);
		} else if (MainSortType.DAYS_ON_WAY.equals(MainSortType.fromKey(sortType))) {
			radioGroup.check(R.id.sortCountDays);
		} else if (MainSortType.PARCEL_NAME.equals(MainSortType.fromKey(sortType))) {
			radioGroup.check(R.id.sortNameType);
		} else if (MainSortType.TRACKING_NUMBER.equals(MainSortType.fromKey(sortType))) {
			radioGroup.check(R.id.sortTrackingNumber);
		}

		// Assigned only by show() below. The row listeners are attached after that, so they
		// capture the shown dialog.
		final ConfirmDialog dialog;

		DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Compares against the stored flag. After a row click has already saved both
				// values, this finds no change, so the fragment is not reloaded a second time.
				boolean prev = preferences.getBoolean(SORT_ASCKENDING_KEY, true);
				if (prev != sortAsckending.isChecked()) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean(SORT_ASCKENDING_KEY, sortAsckending.isChecked());
					editor.commit();
					fragment.reloadContent();
				}
			}
		};

		builder.setCustomView(dialogLayout);
		builder.title(title);

		// The theme follows the color_theme_day boolean resource: true gives LIGHT and false gives
		// DARK.
		boolean isDay = activity.getResources().getBoolean(R.bool.color_theme_day);
		builder.theme(isDay ? DialogTheme.LIGHT : DialogTheme.DARK);
		builder.setTitleColorRes(R.color.drawer_text);
		builder.setContentColorRes(R.color.drawer_text);

		builder.cancelable(true);
		builder.setOnDismissListener(listener);
		dialog = builder.show();

		// The click lands on the wrapper row, so each handler checks its own radio button before
		// saving.
		dialogLayout.findViewById(R.id.sortEventTimeWrapper).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				radioGroup.check(R.id.sortEventTime);
				saveSortSettings(preferences, sortAsckending, MainSortType.EVENT_DATE.getKey(), dialog, activity, fragment);

			}
		});

		dialogLayout.findViewById(R.id.sortCountDaysWrapper).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				radioGroup.check(R.id.sortCountDays);
				saveSortSettings(preferences, sortAsckending, MainSortType.DAYS_ON_WAY.getKey(), dialog, activity, fragment);
			}
		});
		dialogLayout.findViewById(R.id.sortNameTypeWrapper).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				radioGroup.check(R.id.sortNameType);
				saveSortSettings(preferences, sortAsckending, MainSortType.PARCEL_NAME.getKey(), dialog, activity, fragment);
			}
		});
        dialogLayout.findViewById(R.id.sortTrackingNumberWrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioGroup.check(R.id.sortTrackingNumber);
                saveSortSettings(preferences, sortAsckending, MainSortType.TRACKING_NUMBER.getKey(), dialog, activity, fragment);
            }
        });
	}

	/**
	 * Writes the key and flag together when either differs from the stored values. Example: stored
	 * EVENT_DATE and ascending true; the user unticks the box and taps the name row. The flag
	 * differs, so PARCEL_NAME and false are committed and the fragment reloads once.
	 */
	private static void saveSortSettings(SharedPreferences preferences, CheckBox sortAsckending, String sortType, ConfirmDialog dialog, Activity activity, ListParcelsNewViewFragment fragment) {

		boolean asckending = preferences.getBoolean(SORT_ASCKENDING_KEY, true);
		String prevSortType = preferences.getString(SORT_TYPE_KEY, MainSortType.EVENT_DATE.getKey());

		if (asckending != sortAsckending.isChecked() || !prevSortType.equals(sortType)) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(SORT_TYPE_KEY, sortType);
			editor.putBoolean(SORT_ASCKENDING_KEY, sortAsckending.isChecked());
			editor.commit();
			fragment.reloadContent();
		}
		// Dismiss runs after the commit, so the dismiss listener sees the new flag already stored
		// and skips a second reload.
		dialog.dismiss();
	}
}
