/*
 * Static helpers that switch the main activity's fragment container to the add, configuration,
 * status or settings screen, plus one that copies text to the clipboard. Each screen method builds
 * a new fragment, passes its arguments as a Bundle, replaces whatever is in R.id.myfragment, and
 * adds the step to a named back stack so Back returns to the previous screen. commit() only
 * schedules the transaction, and it throws IllegalStateException if the activity has already saved
 * its state.
 */
package me.empirical.android.widget.belposttracker.utils;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;
import me.empirical.android.widget.belposttracker.ui.fragments.AddAndConfigurationParcel;
import me.empirical.android.widget.belposttracker.ui.fragments.StatusesFragment;
import me.empirical.android.widget.belposttracker.ui.fragments.prefs.PreferenceListFragment;

import unnamed.R;
import unnamed.ParcelDatabase;

/**
 * Class holding all static methods for traversing main activity fragments.
 */
public class FragmentNavigator {

    /**
     * Read once when the class is first loaded, so the database must be available before any
     * method here runs.
     */
    private static final ParcelDatabase appStore = App.getDatabase();

    /**
     * Arguments for adding a new parcel: an empty tracking code, a widgetId of
     * ResourceIds.noWidgetId, and calledClass "main_list_activity".
     */
    private static Bundle createEmptyArguments() {
        Bundle bundle = new Bundle();
        bundle.putString("me.empirical.android.widget.belposttracker.TRACKING_CODE", "");
        bundle.putInt("widgetId", ResourceIds.noWidgetId);
        bundle.putString("calledClass", "main_list_activity");
        return bundle;
    }

    /**
     * Unlike the empty arguments, no widgetId is put here, so a getInt on the receiving side gets
     * whatever default it supplies.
     */
    private static Bundle createArguments(String trackingCode) {
        Bundle arguments = new Bundle();
        arguments.putString("me.empirical.android.widget.belposttracker.TRACKING_CODE", trackingCode);
        arguments.putString("calledClass", "main_list_activity");
        return arguments;
    }

    public static void showAddAndConfiguration(BelpostTrackerMainActivity activity) {
        AddAndConfigurationParcel addAndConfigFragment = new AddAndConfigurationParcel();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        Bundle emptyArguments = createEmptyArguments();
        addAndConfigFragment.setArguments(emptyArguments);
        // Enter, exit, pop-enter and pop-exit animations, all fades, so adding a screen and going
        // back look the same.
        transaction.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out, R.anim.abc_fade_in, R.anim.abc_fade_out);
        transaction.replace(R.id.myfragment, addAndConfigFragment);
        // Shares this back-stack name with showConfiguration.
        transaction.addToBackStack("settingBackStack");
        transaction.commit();
    }

    public static void showStatuses(BelpostTrackerMainActivity activity, String trackingCode) {
        StatusesFragment fragment = new StatusesFragment();
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        // The first pair runs when this screen is pushed and the second pair when it is popped.
        fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left, R.anim.anim_slide_in_right,
                R.anim.anim_slide_out_right);

        Bundle arguments = createArguments(trackingCode);
        fragment.setArguments(arguments);

        // The tag lets the fragment manager find this fragment with findFragmentByTag.
        fragmentTransaction.replace(R.id.myfragment, fragment, "parcelContentFragmentTag");
        fragmentTransaction.addToBackStack("parcelInfoBackStack");
        fragmentTransaction.commit();
    }

    public static void showPreferences(BelpostTrackerMainActivity activity) {
        // Built with the resource-id constructor; after recreation the id comes back from the
        // fragment's saved state.
        PreferenceListFragment fragment = new PreferenceListFragment(R.xml.settings);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out, R.anim.abc_fade_in, R.anim.abc_fade_out);
        transaction.replace(R.id.myfragment, fragment, "configApp");
        transaction.addToBackStack("configApp");
        transaction.commit();
    }

    public static void showConfiguration(BelpostTrackerMainActivity activity, String trackingNumber) {
        AddAndConfigurationParcel fragment = new AddAndConfigurationParcel();

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out, R.anim.abc_fade_in, R.anim.abc_fade_out);

        Bundle arguments = new Bundle();
        // Uses the same key as the add path but carries the real tracking code and a different
        // calledClass value, and sets no widgetId.
        arguments.putString("me.empirical.android.widget.belposttracker.TRACKING_CODE", trackingNumber);
        arguments.putString("calledClass", "configuration_parcel_activity");

        fragment.setArguments(arguments);

        transaction.replace(R.id.myfragment, fragment);
        transaction.addToBackStack("settingBackStack");
        transaction.commit();
    }

    @SuppressLint("NewApi")
    public static void copyToClipboard(BelpostTrackerMainActivity activity, String clipboardString) {
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = ClipData.newPlainText("", clipboardString);

        // Without the clipboard service nothing is copied and no toast is shown.
        if (clip != null) {
            clip.setPrimaryClip(data);
            Toast.makeText(activity, activity.getResources().getString(R.string.clipboad_coppied_label), Toast.LENGTH_SHORT).show();
        }
    }
}
