package model

import android.os.Parcel
import android.os.Parcelable

/**
 * One bookable slot: its day of month, description, start and end (epoch milliseconds; an end of
 * 0 means none) and image.
 */
data class AppointmentItem(
    val dayNumber: Int,
    val description: CharSequence?,
    val startTime: Long,
    val endTime: Long,
    val imageUrl: String?
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(dayNumber)
        dest.writeString(description?.toString())
        dest.writeLong(startTime)
        dest.writeLong(endTime)
        dest.writeString(imageUrl)
    }

    companion object CREATOR : Parcelable.Creator<AppointmentItem> {
        override fun createFromParcel(source: Parcel) =
            AppointmentItem(source.readInt(), source.readString(), source.readLong(), source.readLong(), source.readString())

        override fun newArray(size: Int) = arrayOfNulls<AppointmentItem>(size)
    }
}
