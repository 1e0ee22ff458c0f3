/*
 * Describes one date picker: its title, the selectable range and the picking mode, as sent by a
 * date-picker action. It is a Parcelable whose fields DateRange also embeds in its own parcel.
 */
package datepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

import datepicker.util.ParcelTypeUtils;

/**
 * What the date picker shows: its title, the first and last selectable dates (epoch
 * milliseconds) and how dates are picked.
 */
public final class PickerInfo implements Parcelable {

    public enum PickerType { SINGLE, RANGE, FIXED_RANGE }

    private final String title;
    private final long minDate;
    private final long maxDate;
    private final PickerType type;

    public PickerInfo(String title, long minDate, long maxDate, PickerType type) {
        this.title = title;
        this.minDate = minDate;
        this.maxDate = maxDate;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public long getMinDate() {
        return minDate;
    }

    public long getMaxDate() {
        return maxDate;
    }

    public PickerType getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeLong(minDate);
        dest.writeLong(maxDate);
        // The field order here is the parcel layout: title, min, max, type. Any change must be
        // mirrored in createFromParcel, and it also shifts where DateRange's dates begin.
        ParcelTypeUtils.writeType(dest, type);
    }

    public static final Creator<PickerInfo> CREATOR = new Creator<PickerInfo>() {
        @Override
        public PickerInfo createFromParcel(Parcel in) {
            // Arguments are read left to right, so the order matches writeToParcel.
            return new PickerInfo(in.readString(), in.readLong(), in.readLong(), ParcelTypeUtils.readType(in));
        }

        @Override
        public PickerInfo[] newArray(int size) {
            return new PickerInfo[size];
        }
    };
}
