/*
 * Checkbox preference that always uses the switch widget layout resource and, on every bind,
 * colours its title according to whether it is enabled.
 */
package me.empirical.android.widget.belposttracker.ui.fragments.prefs;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import unnamed.R;

/**
 * Checkbox preference shown with a custom switch widget layout.
 */
public class SwitchPreferenceCompat extends CheckBoxPreference {

    /**
     * Enabled comes first and disabled second; the colour array built in onBindView must follow
     * the same order.
     */
    int[][] stateSpecs = new int[][] {
            new int[]{android.R.attr.state_enabled},
            new int[]{-android.R.attr.state_enabled}
    };

    public SwitchPreferenceCompat(Context context) {
        super(context);
        // Every constructor ends with this call, so the widget layout is set whichever constructor
        // the inflater or the code uses.
        initWidgetLayout();
    }

    public SwitchPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWidgetLayout();
    }

    public SwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWidgetLayout();
    }

    /**
     * The four-argument super constructor exists only from Lollipop on, so this constructor must
     * not be called on older devices.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initWidgetLayout();
    }

    private void initWidgetLayout() {
        this.setWidgetLayoutResource(R.layout.switchcompatpreference);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Resolved from the row's context on each bind: index 0 is shown when enabled, index 1
        // when disabled.
        int[] colour = new int[] {
                ContextCompat.getColor(view.getContext(),  R.color.drawer_text),
                ContextCompat.getColor(view.getContext(), R.color.drawer_text_disabled)
        };

        ColorStateList titleColours = new ColorStateList(stateSpecs, colour);

        // If the layout has no title view, no colour is applied.
        TextView titleView  = (TextView) view.findViewById(android.R.id.title);
        if (titleView != null) {
            titleView.setTextColor(titleColours);
        }
    }
}
