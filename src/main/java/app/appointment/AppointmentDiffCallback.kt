package app.appointment

import androidx.recyclerview.widget.DiffUtil
import model.AppointmentItem

/** Slots are the same when they start at the same time. */
class AppointmentDiffCallback : DiffUtil.ItemCallback<AppointmentItem>() {
    override fun areItemsTheSame(oldItem: AppointmentItem, newItem: AppointmentItem) = oldItem.startTime == newItem.startTime

    override fun areContentsTheSame(oldItem: AppointmentItem, newItem: AppointmentItem) = oldItem == newItem
}
