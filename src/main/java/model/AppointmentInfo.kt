package model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject
import java.util.Calendar
import java.util.TreeMap

/** A day of the scheduler's week pager: its midnight (epoch milliseconds); enabled when it has slots. */
data class DayItem(val date: Long, val isEnabled: Boolean)

/** Seven days, Sunday first. */
data class WeekItem(val days: List<DayItem>)

/**
 * A slot list ("type": "scheduleSlotList"): "title", "subtitle", "compactMode", "hideImage" and
 * "slots", each {"start", "end" (epoch seconds), "description", "imageUrl"}. The slots are kept by
 * day, and the weeks run from the first slot's week to the last one's. The one who listens
 * ([onItemSelected], the scheduler's view model) hears the slot picked.
 */
class AppointmentInfo private constructor(
    val title: String,
    val subtitle: String,
    val isCompactMode: Boolean,
    val isImageHidden: Boolean,
    val slots: List<AppointmentItem>
) : Parcelable {

    constructor(context: Context, json: JSONObject) : this(
        json.optString("title"),
        json.optString("subtitle"),
        json.optBoolean("compactMode"),
        json.optBoolean("hideImage", true),
        json.getJSONArray("slots").let { array ->
            (0 until array.length()).map { i ->
                val slot = array.getJSONObject(i)
                val start = slot.getLong("start") * 1000
                AppointmentItem(
                    dayOf(start), slot.optString("description").ifEmpty { null },
                    start, slot.optLong("end") * 1000, slot.optString("imageUrl").ifEmpty { null }
                )
            }.sortedBy { it.startTime }
        }
    )

    /** The slots by the midnight of their day, in time order. */
    val appointments: Map<Long, List<AppointmentItem>> = slots.groupByTo(TreeMap()) { startOfDay(it.startTime) }

    val weeks: List<WeekItem> = buildWeeks()

    @Transient
    var onItemSelected: ((AppointmentItem) -> Unit)? = null

    fun selectItem(item: AppointmentItem) {
        onItemSelected?.invoke(item)
    }

    private fun buildWeeks(): List<WeekItem> {
        if (slots.isEmpty()) return emptyList()
        val day = calendarAt(startOfDay(slots.first().startTime))
        day.add(Calendar.DATE, Calendar.SUNDAY - day[Calendar.DAY_OF_WEEK])
        val last = startOfDay(slots.last().startTime)
        val weeks = mutableListOf<WeekItem>()
        while (day.timeInMillis <= last) {
            weeks += WeekItem((0 until 7).map {
                DayItem(day.timeInMillis, appointments.containsKey(day.timeInMillis)).also { day.add(Calendar.DATE, 1) }
            })
        }
        return weeks
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(subtitle)
        dest.writeInt(if (isCompactMode) 1 else 0)
        dest.writeInt(if (isImageHidden) 1 else 0)
        dest.writeTypedList(slots)
    }

    companion object CREATOR : Parcelable.Creator<AppointmentInfo> {
        override fun createFromParcel(source: Parcel) = AppointmentInfo(
            source.readString().orEmpty(), source.readString().orEmpty(), source.readInt() == 1, source.readInt() == 1,
            source.createTypedArrayList(AppointmentItem.CREATOR).orEmpty()
        )

        override fun newArray(size: Int) = arrayOfNulls<AppointmentInfo>(size)

        private fun calendarAt(time: Long) = Calendar.getInstance().apply { timeInMillis = time }

        private fun dayOf(time: Long) = calendarAt(time)[Calendar.DAY_OF_MONTH]

        fun startOfDay(time: Long) = calendarAt(time).apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }
}
