package me.empirical.android.widget.belposttracker.utils;

import android.content.res.Resources;
import android.widget.EditText;

import java.util.List;

import me.empirical.android.widget.belposttracker.beans.App;

import unnamed.R;

/**
 * Each check sets its error on the field when it fails and clears it when it passes.
 */
public class FieldValidator {
    /**
     * Regular expressions a whole tracking code must match, one of them is enough. Set by
     * AppExtension.
     */
    public static List<String> patterns;

    public static boolean validateName(Resources resources, EditText field) {
        if (field.getText().toString().trim().length() == 0) {
            field.setError(resources.getString(R.string.errorParcelName));
            return false;
        }
        field.setError(null);
        return true;
    }

    /**
     * With showError false a failing code is reported only through the result.
     */
    public static boolean validateTrackingCode(Resources resources, EditText field, boolean showError) {
        String code = field.getText().toString();
        for (String pattern : patterns) {
            if (code.matches(pattern)) {
                field.setError(null);
                return true;
            }
        }
        if (showError) {
            field.setError(resources.getString(R.string.errorTrackingCode));
        }
        return false;
    }

    /**
     * True when a stored parcel already has this code.
     */
    public static boolean isTrackingCodeTaken(Resources resources, EditText field) {
        String code = field.getText().toString();
        if (code.equals(App.getDatabase().getParcelByTracking(code).getTrackingCode())) {
            field.setError(resources.getString(R.string.errorTrackingCodeTaken));
            return true;
        }
        return false;
    }
}
