/*
 * Inflates week_days with no parent and keeps its week-days container, so that callers can fill it
 * and then add root to a container.
 */
package app.appointment.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altarex.R;

/**
 * The views of layout week_days, as view binding would give them.
 */
public final class WeekDaysBinding {

    public final View root;
    public final ViewGroup weekDaysLayout;

    private WeekDaysBinding(View root) {
        this.root = root;
        weekDaysLayout = root.findViewById(R.id.week_days_layout);
    }

    public View getRoot() {
        return root;
    }

    public static WeekDaysBinding inflate(LayoutInflater inflater) {
        // With a null parent, the layout's own root layout parameters are not applied until root
        // is added somewhere.
        return new WeekDaysBinding(inflater.inflate(R.layout.week_days, null, false));
    }
}
