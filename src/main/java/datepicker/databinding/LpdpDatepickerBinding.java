/*
 * Holds the date picker's header, month and year spinners, calendar and two buttons, found once
 * under the given root; CalendarEventListener toggles btnConfirm and announces dates through
 * calendar. Any id missing from the root leaves its field null.
 */
package datepicker.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.altarex.R;
import com.evdedex.lpdatepicker.calendar.views.LPDateRangeCalendarView;

/**
 * The views of layout lpdp_datepicker, as view binding would give them.
 */
public final class LpdpDatepickerBinding {

    public final View root;
    public final TextView tvHeader;
    public final Spinner spMonth;
    public final Spinner spYear;
    public final LPDateRangeCalendarView calendar;
    public final Button btnCancel;
    public final Button btnConfirm;

    private LpdpDatepickerBinding(View root) {
        this.root = root;
        tvHeader = root.findViewById(R.id.tv_header);
        spMonth = root.findViewById(R.id.sp_month);
        spYear = root.findViewById(R.id.sp_year);
        calendar = root.findViewById(R.id.calendar);
        btnCancel = root.findViewById(R.id.btn_cancel);
        btnConfirm = root.findViewById(R.id.btn_confirm);
    }

    public View getRoot() {
        return root;
    }

    /**
     * Only looks views up in the given root; inflating and attaching stay with the caller.
     */
    public static LpdpDatepickerBinding bind(View root) {
        return new LpdpDatepickerBinding(root);
    }
}
