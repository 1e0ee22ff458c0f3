/*
 * Shows appointment items in a RecyclerView list and highlights one selected item. `ListAdapter`
 * diffs submitted lists through `AppointmentDiffCallback`, and `AppointmentViewHolder` fills each
 * row from an `AppointmentItem` using the display flags in `AppointmentInfo`. The chosen item
 * lives in `selectedItem`. `setSelectedItem` marks only the old and new rows as changed, with a
 * payload, so only the selection colours are reapplied. A row tap passes its item to
 * `AppointmentInfo.selectItem` and does not change `selectedItem` here.
 */
package app.appointment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.appointment.databinding.ItemAppointmentBinding
import model.AppointmentInfo
import model.AppointmentItem
import appointment.ui.AppColors
import appointment.ui.AppStrings
import appointment.ui.ImageLoader
import app.appointment.util.DateUtils

class AppointmentAdapter(private val lpAppointmentInfo: AppointmentInfo) :
    ListAdapter<AppointmentItem, AppointmentAdapter.AppointmentViewHolder>(
        AppointmentDiffCallback()
    ) {

    // region default methods
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppointmentViewHolder {
        return AppointmentViewHolder.from(parent)
    }

    /**
     * Selection is checked by equality, so after a new list arrives an equal item is still
     * highlighted. The click listener is set again on every bind, so it always refers to the item
     * now at this position.
     */
    override fun onBindViewHolder(holder: AppointmentViewHolder, position: Int) {
        val item = getItem(position)

        if (selectedItem == item) {
            holder.setSelectedState()
        } else {
            holder.setUnselectedState()
        }

        holder.bind(item, lpAppointmentInfo)
        holder.itemView.setOnClickListener {
            lpAppointmentInfo.selectItem(item)
        }
    }

    override fun onBindViewHolder(
        holder: AppointmentViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // The super call hands the holder to the two-argument `onBindViewHolder`, so the row is
        // fully rebound first and then given its selection colours.
        super.onBindViewHolder(holder, position, payloads)

        val item = getItem(position)
        if (selectedItem == item) {
            holder.setSelectedState()
        } else {
            holder.setUnselectedState()
        }
    }

    override fun onViewRecycled(holder: AppointmentViewHolder) {
        // A recycled holder can later show another item, so selected colours are cleared here to
        // keep them from carrying over.
        if (holder.isSelectedState())
            holder.setUnselectedState()
    }
    // endregion

    private var selectedItem: AppointmentItem? = null

    /**
     * Both indices are found by equality in `currentList`, and -1 means not present. For example,
     * moving from index 2 to index 5 refreshes rows 2 and 5. Passing null refreshes only the old
     * row. A non-null payload sends the update through the payload bind path.
     */
    fun setSelectedItem(item: AppointmentItem?) {

        // The old index has to be looked up before `selectedItem` is replaced, or the old row
        // could not be found.
        val oldItemIndex = currentList.indexOfFirst { it == selectedItem }
        selectedItem = item
        val newItemIndex = currentList.indexOfFirst { item == it }

        if (oldItemIndex > -1)
            notifyItemChanged(oldItemIndex, Any())

        if (newItemIndex > -1)
            notifyItemChanged(newItemIndex, Any())

    }

    class AppointmentViewHolder private constructor(private val binding: ItemAppointmentBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * This flag mirrors the colours last applied, so `onViewRecycled` can tell whether a reset
         * is needed.
         */
        private var selected = false

        fun bind(item: AppointmentItem, lpAppointmentInfo: AppointmentInfo) {

            // in compact mode the day number and description texts are hidden
            if (lpAppointmentInfo.isCompactMode) {
                binding.dayOfMonthText.visibility = View.GONE

                binding.descriptionText.visibility = View.GONE
            } else {
                // This branch sets the day text but does not set its visibility.
                binding.dayOfMonthText.text = item.dayNumber.toString()

                item.description.let {
                    // A null or empty description hides the view, so a reused row never keeps an
                    // earlier description.
                    if (!it.isNullOrEmpty()) {
                        binding.descriptionText.visibility = View.VISIBLE
                        binding.descriptionText.text = it.toString()
                    } else {
                        binding.descriptionText.visibility = View.GONE
                    }
                }
            }

            // set time or time range
            val timeFormatRes = itemView.context.getString(AppStrings.timeFormat)
            // A range is shown only when `endTime` is greater than zero. With `endTime` equal to
            // 0, only the formatted start time appears.
            binding.timeText.text =
                DateUtils.formatTime(item.startTime, timeFormatRes, itemView.context) + if (item.endTime > 0) " - " + DateUtils.formatTime(
                    item.endTime,
                    timeFormatRes, itemView.context
                ) else ""

            // center the time text if image is hidden in compact mode
            if (lpAppointmentInfo.isCompactMode && lpAppointmentInfo.isImageHidden) {
                // A horizontal bias of 0.5 centres `timeText` between its constraints. The
                // constraints are copied from the root, changed, and applied back.
                val constraintSet = ConstraintSet()
                constraintSet.clone(binding.root)
                constraintSet.setHorizontalBias(binding.timeText.id, 0.5f)
                constraintSet.applyTo(binding.root)
            }

            // load image
            if (lpAppointmentInfo.isImageHidden)
                binding.appointmentImage.visibility = View.GONE
            else
                ImageLoader.load(binding.appointmentImage, item.imageUrl)
        }

        /**
         * Each colour comes from the item view's context, so it follows that context's theme and
         * resources.
         */
        fun setUnselectedState() {
            selected = false
            itemView.isSelected = false
            itemView.setBackgroundColor(
                ContextCompat.getColor(
                    itemView.context,
                    AppColors.unselectedBackground
                )
            )
            binding.dayOfMonthText.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    AppColors.unselectedText
                )
            )
            binding.descriptionText.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    AppColors.unselectedText
                )
            )
            binding.timeText.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    AppColors.unselectedTimeText
                )
            )
        }

        fun isSelectedState(): Boolean {
            return selected
        }

        fun setSelectedState() {
            selected = true
            itemView.isSelected = true
            itemView.setBackgroundColor(
                ContextCompat.getColor(
                    itemView.context,
                    AppColors.selectedBackground
                )
            )
            binding.dayOfMonthText.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    AppColors.selectedText
                )
            )
            binding.descriptionText.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    AppColors.selectedText
                )
            )
            binding.timeText.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    AppColors.selectedTimeText
                )
            )
        }

        companion object {
            /**
             * The binding is inflated with the parent but not attached, so the RecyclerView can
             * add the root itself.
             */
            fun from(parent: ViewGroup): AppointmentViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                val binding = ItemAppointmentBinding.inflate(layoutInflater, parent, false)

                return AppointmentViewHolder(binding)
            }
        }
    }

}
