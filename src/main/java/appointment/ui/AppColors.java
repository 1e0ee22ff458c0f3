/*
 * Color resource ids grouped by state: selected and unselected each give background, text and
 * time-text colors, while disabled gives only a text color. The private constructor keeps the
 * class from being instantiated.
 */
package appointment.ui;

import com.altarex.R;

/**
 * The appointment scheduler's colours.
 */
public final class AppColors {

    public static final int selectedBackground = R.color.appointment_selected_background;
    public static final int selectedText = R.color.appointment_selected_text;
    public static final int selectedTimeText = R.color.appointment_selected_time_text;
    public static final int unselectedBackground = R.color.appointment_unselected_background;
    public static final int unselectedText = R.color.appointment_unselected_text;
    public static final int unselectedTimeText = R.color.appointment_unselected_time_text;
    public static final int disabledText = R.color.appointment_disabled_text;

    private AppColors() {
    }
}
