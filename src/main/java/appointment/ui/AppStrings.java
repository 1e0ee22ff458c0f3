/*
 * Holds the time-format string resource id; never instantiated.
 */
package appointment.ui;

import com.altarex.R;

/**
 * The appointment scheduler's texts.
 */
public final class AppStrings {

    public static final int timeFormat = R.string.appointment_time_format;

    private AppStrings() {
    }
}
