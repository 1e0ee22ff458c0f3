/*
 * Pairs the dates a user picked with the PickerInfo of the picker that was shown, so both travel
 * together as one Parcelable. The parcel holds the PickerInfo's own fields first, then the start
 * and end dates.
 */
package datepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The dates picked (epoch seconds) for the picker that was shown.
 */
public final class DateRange implements Parcelable {

    private final PickerInfo info;
    private final long startDate;
    private final long endDate;

    public DateRange(PickerInfo info, long startDate, long endDate) {
        this.info = info;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public PickerInfo getInfo() {
        return info;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // PickerInfo writes its fields inline rather than as a nested parcelable, so
        // createFromParcel below must read them back through PickerInfo.CREATOR before the two
        // longs.
        info.writeToParcel(dest, flags);
        dest.writeLong(startDate);
        dest.writeLong(endDate);
    }

    public static final Creator<DateRange> CREATOR = new Creator<DateRange>() {
        @Override
        public DateRange createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the info is read first, then the start
            // date, then the end date, matching the write order.
            return new DateRange(PickerInfo.CREATOR.createFromParcel(in), in.readLong(), in.readLong());
        }

        @Override
        public DateRange[] newArray(int size) {
            return new DateRange[size];
        }
    };
}
