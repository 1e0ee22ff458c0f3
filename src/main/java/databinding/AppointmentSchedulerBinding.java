/*
 * Looks up the scheduler screen's views once from an inflated root and exposes them as final
 * fields, so a fragment reaches them without repeated findViewById calls. findViewById returns
 * null for an id the root does not contain, so a field is null when the inflated layout lacks that
 * view.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altarex.R;
import com.evdedex.lpappointmentscheduler.views.LPAppointmentSchedulerView;

/**
 * The views of layout appointment_scheduler_fragment, as view binding would give them.
 */
public final class AppointmentSchedulerBinding {

    public final View root;
    public final TextView headerTitle;
    public final TextView headerDate;
    public final TextView headerSubtitle;
    public final View prevWeekButton;
    public final View nextWeekButton;
    public final LPAppointmentSchedulerView scheduler;
    public final RecyclerView slotList;
    public final Button btnConfirm;
    public final Button btnClose;

    private AppointmentSchedulerBinding(View root) {
        this.root = root;
        headerTitle = root.findViewById(R.id.header_title);
        headerDate = root.findViewById(R.id.header_date);
        headerSubtitle = root.findViewById(R.id.header_subtitle);
        prevWeekButton = root.findViewById(R.id.prev_week_button);
        nextWeekButton = root.findViewById(R.id.next_week_button);
        scheduler = root.findViewById(R.id.scheduler);
        slotList = root.findViewById(R.id.slot_list);
        btnConfirm = root.findViewById(R.id.btn_confirm);
        btnClose = root.findViewById(R.id.btn_close);
    }

    public View getRoot() {
        return root;
    }

    /**
     * Takes an already inflated view and neither inflates nor attaches it; calling it twice on one
     * root gives two bindings over the same views.
     */
    public static AppointmentSchedulerBinding bind(View root) {
        return new AppointmentSchedulerBinding(root);
    }
}
