package model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.text.DateFormat

/**
 * The scheduler's state: its header, the slots of the day picked and the slot picked.
 */
class AppointmentViewModel(info: AppointmentInfo) : ViewModel() {

    val headerTitle = MutableLiveData(info.title)
    val headerSubtitle = MutableLiveData(info.subtitle)
    val headerDate = MutableLiveData<String>()
    val appointmentSlots = MutableLiveData<List<AppointmentItem>>()
    val selectedSlot = MutableLiveData<AppointmentItem?>()
    private val appointments = info.appointments

    init {
        info.onItemSelected = { selectedSlot.value = it }
    }

    /** Shows the day's slots; the slot picked before is dropped. */
    fun selectDay(day: DayItem) {
        headerDate.value = DateFormat.getDateInstance(DateFormat.FULL).format(day.date)
        appointmentSlots.value = appointments[day.date].orEmpty()
        selectedSlot.value = null
    }
}

class AppointmentViewModelFactory(private val info: AppointmentInfo) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = AppointmentViewModel(info) as T
}
