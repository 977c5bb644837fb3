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

/**
 * Lint's InflateParams check is silenced because the dialog layout below is inflated with a null
 * parent.
 */
@SuppressLint("InflateParams")
public class SortDialogHelper {

	/**
	 * Preference keys for the saved sort choice. Renaming either one drops the user's stored
	 * choice.
	 */
	private static final String SORT_TYPE_KEY = "me.empirical.android.widget.belposttracker.ui.sortType";
	private static final String SORT_ASCKENDING_KEY = "me.empirical.android.widget.belposttracker.ui.sortAsckending";

	/**
	 * Builds the sort dialog from the saved settings. Tapping a row saves the type and order, then
	 * dismisses. Dismissing any other way saves only the order checkbox.
	 */
	public static void showSortDialog(final Activity activity, final ListParcelsNewViewFragment fragment) {

		String title = activity.getResources().getString(AppResources.Strings.sortDialogTitle);

		ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(activity);

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Without an inflater no dialog is built and nothing is saved.
		if (inflater == null) {
			return;
		}

		// Null parent, because the view is attached only when the builder takes it as the custom
		// view.
		final View dialogLayout = inflater.inflate(AppResources.Layouts.alert_dialog_sort, null);

		final CheckBox sortAsckending = (CheckBox) dialogLayout.findViewById(AppResources.Ids.sortAsckending);
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		// The defaults here (EVENT_DATE, ascending) must match those read again on dismiss and in
		// saveSortSettings. Otherwise a first run sees a change that never happened.
		String sortType = preferences.getString(SORT_TYPE_KEY, MainSortType.EVENT_DATE.getKey());
		boolean asckending = preferences.getBoolean(SORT_ASCKENDING_KEY, true);
		sortAsckending.setChecked(asckending);

		sortAsckending.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The order change is saved when the dialog is dismissed.
			}
		});

		final RadioGroup radioGroup = (RadioGroup) dialogLayout.findViewById(AppResources.Ids.groupSort);
		// If the stored key maps to none of these four types, no radio button starts checked.
		if (MainSortType.EVENT_DATE.equals(MainSortType.fromKey(sortType))) {
			radioGroup.check(AppResources.Ids.sortEventTime);
		} else if (MainSortType.DAYS_ON_WAY.equals(MainSortType.fromKey(sortType))) {
			radioGroup.check(AppResources.Ids.sortCountDays);
		} else if (MainSortType.PARCEL_NAME.equals(MainSortType.fromKey(sortType))) {
			radioGroup.check(AppResources.Ids.sortNameType);
		} else if (MainSortType.TRACKING_NUMBER.equals(MainSortType.fromKey(sortType))) {
			radioGroup.check(AppResources.Ids.sortTrackingNumber);
		}

		// Assigned only by build() below. The row listeners are attached after that, so they
		// capture the built dialog.
		final ConfirmDialog dialog;

		// Writes only the order flag; the sort type is written only by a row tap. If this also
		// runs after saveSortSettings dismisses, the stored flag already equals the checkbox, so
		// there is no second reload.
		DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Default true must match the one used when the checkbox was set.
				boolean prev = preferences.getBoolean(SORT_ASCKENDING_KEY, true);
				if (prev != sortAsckending.isChecked()) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean(SORT_ASCKENDING_KEY, sortAsckending.isChecked());
					// commit() writes synchronously, so the value is stored before the list
					// reloads.
					editor.commit();
					fragment.reloadContent();
				}
			}
		};

		builder.setCustomView(dialogLayout);
		builder.setTitle(title);

		boolean isDay = activity.getResources().getBoolean(AppResources.Bools.color_theme_day);
		builder.setTheme(isDay ? DialogTheme.LIGHT : DialogTheme.DARK);
		builder.setTitleColorRes(AppResources.Colors.drawer_text);
		builder.setContentColorRes(AppResources.Colors.drawer_text);

		// Back or an outside tap closes the dialog and still goes through the dismiss listener.
		builder.setCancelable(true);
		builder.setOnDismissListener(listener);
		dialog = builder.build();

		// The whole wrapper row is the tap target. It checks its radio button and saves at once.
		dialogLayout.findViewById(AppResources.Ids.sortEventTimeWrapper).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				radioGroup.check(AppResources.Ids.sortEventTime);
				saveSortSettings(preferences, sortAsckending, MainSortType.EVENT_DATE.getKey(), dialog, activity, fragment);

			}
		});

		dialogLayout.findViewById(AppResources.Ids.sortCountDaysWrapper).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				radioGroup.check(AppResources.Ids.sortCountDays);
				saveSortSettings(preferences, sortAsckending, MainSortType.DAYS_ON_WAY.getKey(), dialog, activity, fragment);
			}
		});
		dialogLayout.findViewById(AppResources.Ids.sortNameTypeWrapper).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				radioGroup.check(AppResources.Ids.sortNameType);
				saveSortSettings(preferences, sortAsckending, MainSortType.PARCEL_NAME.getKey(), dialog, activity, fragment);
			}
		});
        dialogLayout.findViewById(AppResources.Ids.sortTrackingNumberWrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioGroup.check(AppResources.Ids.sortTrackingNumber);
                saveSortSettings(preferences, sortAsckending, MainSortType.TRACKING_NUMBER.getKey(), dialog, activity, fragment);
            }
        });
	}

	/**
	 * Writes both keys only when the type or the order differs from what is stored, and reloads
	 * only then. It always dismisses. Example: stored EVENT_DATE ascending, user taps EVENT_DATE
	 * with the box still checked: nothing is written and the dialog just closes.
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
		dialog.dismiss();
	}
}
