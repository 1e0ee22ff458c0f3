/*
 * Inflates item_appointment and finds its four child views once, so a row can read the fields
 * instead of searching the view tree on every bind. The layout's root must be a ConstraintLayout,
 * or the cast in inflate throws ClassCastException.
 */
package app.appointment.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.altarex.R;

/**
 * The views of layout item_appointment, as view binding would give them.
 */
public final class ItemAppointmentBinding {

    public final ConstraintLayout root;
    public final TextView dayOfMonthText;
    public final TextView descriptionText;
    public final TextView timeText;
    public final ImageView appointmentImage;

    private ItemAppointmentBinding(ConstraintLayout root) {
        this.root = root;
        // findViewById returns null for an id that this layout does not contain.
        dayOfMonthText = root.findViewById(R.id.day_of_month_text);
        descriptionText = root.findViewById(R.id.description_text);
        timeText = root.findViewById(R.id.time_text);
        appointmentImage = root.findViewById(R.id.appointment_image);
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    public static ItemAppointmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // When attach is true and a parent is given, LayoutInflater returns the parent rather than
        // the inflated view. In that case the parent becomes root and is searched for the ids.
        return new ItemAppointmentBinding((ConstraintLayout) inflater.inflate(R.layout.item_appointment, parent, attach));
    }
}
