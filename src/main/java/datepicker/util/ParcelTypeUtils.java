package datepicker.util;

import android.os.Parcel;

import datepicker.model.PickerInfo;

/**
 * Extension methods for the [Parcel] class.
 *
 */
public abstract class ParcelTypeUtils
{

/**
 * Reads a [PickerInfo.PickerType] from the [Parcel].
 *
 * @return The retrieved type read from the parcel or SINGLE by default.
 */
public static final PickerInfo.PickerType readType(Parcel parcel)
{
	// Must read the single int that writeType writes, at the same position in the parcel.
	int ordinal = parcel.readInt();
	PickerInfo.PickerType[] types = PickerInfo.PickerType.values();
	// An ordinal outside the known types yields no type
	PickerInfo.PickerType type = ordinal >= 0 && ordinal < types.length ? types[ordinal] : null;
	return type == null ? PickerInfo.PickerType.SINGLE : type;
	
} // readType()


/**
 * Writes a [PickerInfo.PickerType] to the [Parcel].
 */
public static final void writeType(Parcel dest, PickerInfo.PickerType type)
{
	// Writes the ordinal, so reordering PickerType constants changes what already written parcels
	// decode to.
	dest.writeInt(type.ordinal());
	
} // writeType()
}
