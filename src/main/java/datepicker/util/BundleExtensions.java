package datepicker.util;

import android.os.Bundle;

import datepicker.model.DateRange;
import datepicker.model.PickerInfo;

/**
 * Extension functions for the [Bundle] class.
 *
 */
public abstract class BundleExtensions
{

/**
 * Puts a [PickerInfo] into the [Bundle].
 */
public static final void putDatePickerInfo(Bundle bundle, PickerInfo info)
{
	// Must use the same key as getDatePickerInfo. The info and result keys follow different naming
	// styles, so copy a key instead of deriving it.
	bundle.putParcelable("info.date_picker", info);
	
} // putDatePickerInfo()


/**
 * Retrieves an [PickerInfo] from the [Bundle] if it exists.
 */
public static final PickerInfo getDatePickerInfo(Bundle bundle)
{
	// Returns null when no value is stored under this key.
	return bundle.getParcelable("info.date_picker");
	
} // getDatePickerInfo()


/**
 * Puts a [DateRange] into the [Bundle].
 */
public static final void putDatePickerResult(Bundle bundle, DateRange range)
{
	// Must use the same key as getDatePickerResult.
	bundle.putParcelable("date_picker_result", range);
	
} // putDatePickerResult()


/**
 * Retrieves an [DateRange] from the [Bundle] if it exists.
 */
public static final DateRange getDatePickerResult(Bundle bundle)
{
	 return bundle.getParcelable("date_picker_result");
	
} //  getDatePickerResult()
}
