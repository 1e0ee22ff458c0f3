package appointment.ui;

import com.altarex.R;

/**
 * The appointment scheduler's flags (true under right-to-left layouts).
 */
public final class AppFlags {

    public static final int rtlRes = R.bool.appointment_rtl;

    private AppFlags() {
    }
}
