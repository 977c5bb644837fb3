/*
 * Extends the framework list preference so that, each time its row view is bound, the title text
 * gets a colour state list: one resource colour while the preference is enabled and another while
 * it is disabled.
 */
package me.empirical.android.widget.belposttracker.ui.fragments.prefs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.preference.ListPreference;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import unnamed.R;

/**
 * List preference whose title colour follows the enabled state.
 */
public class AdaptedListPreference extends ListPreference {

    /**
     * State specs are matched in order against the title's state; row 0 pairs with the first
     * colour and row 1 with the second, so both arrays must keep the same length and order.
     */
    int[][] stateSpecs = new int[][] {
            new int[]{android.R.attr.state_enabled},
            new int[]{-android.R.attr.state_enabled}
    };

    public AdaptedListPreference(Context context) {
        super(context);
    }

    public AdaptedListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdaptedListPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AdaptedListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Looked up on every bind from the row's context rather than cached: index 0 is shown when
        // enabled, index 1 when disabled.
        int[] colour = new int[] {
                ContextCompat.getColor(view.getContext(),  R.color.drawer_text),
                ContextCompat.getColor(view.getContext(), R.color.drawer_text_disabled)
        };

        ColorStateList titleColours = new ColorStateList(stateSpecs, colour);

        // If the layout has no title, the colour step is skipped.
        TextView titleView  = (TextView) view.findViewById(android.R.id.title);
        if (titleView != null) {
            titleView.setTextColor(titleColours);
        }
    }
}
