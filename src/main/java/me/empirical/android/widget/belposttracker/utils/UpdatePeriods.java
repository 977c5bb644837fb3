package me.empirical.android.widget.belposttracker.utils;

/**
 * Update periods in milliseconds, in the order of R.array.updatePeriodArray: never (-2),
 * 30 minutes, 1 hour, 3 hours, 6 hours, 12 hours, 24 hours.
 */
public class UpdatePeriods {
    private static final int[] PERIODS = {
            -2,
            30 * 60 * 1000,
            60 * 60 * 1000,
            3 * 60 * 60 * 1000,
            6 * 60 * 60 * 1000,
            12 * 60 * 60 * 1000,
            24 * 60 * 60 * 1000
    };

    public static int positionToPeriod(int position) {
        return PERIODS[position];
    }

    /**
     * A period not in the list gives position 3, the default.
     */
    public static int periodToPosition(int period) {
        for (int i = 0; i < PERIODS.length; i++) {
            if (PERIODS[i] == period) {
                return i;
            }
        }
        return 3;
    }
}
