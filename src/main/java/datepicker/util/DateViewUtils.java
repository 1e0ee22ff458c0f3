package datepicker.util;

import android.view.View;

import com.evdedex.lpdatepicker.calendar.views.DateViewState;
import com.evdedex.lpdatepicker.calendar.views.LPCustomDateView;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Extension functions for the date picker views.
 *
 */
public abstract class DateViewUtils
{

/**
 * Sets the selected, enabled and accessibility flags of the view for the given [State].
 *
 * @param state The state of the view.
 */
public static final void applyState(final LPCustomDateView view, final DateViewState.State state)
{
	// The enabled and accessibility flags are reset first, then each case sets only the flags it
	// names and the selected flag keeps its previous value where a case does not name it.
	view.setEnabled(true);
	view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
	switch (state)
	{
		case START:
		{
			view.setSelected(true);
			break;
		}
		case START_END_SAME:
		{
			view.setSelected(true);
			break;
		}
		case END:
		{
			view.setSelected(true);
			break;
		}
		case MIDDLE:
		{
			view.setSelected(true);
			break;
		}
		case SELECTABLE:
		{
			view.setSelected(false);
			break;
		}
		case DISABLE:
		{
			view.setEnabled(false);
			break;
		}
		case HIDDEN:
		{
			view.setSelected(false);
			view.setEnabled(false);
			// Keeps the hidden view out of accessibility services.
			view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}
		default:
		{
			break;
		}
	}
	
} // applyState()


/**
 * Generates a [SimpleDateFormat] in long format with day of week.
 *
 * @return Generated [SimpleDateFormat].
 */
public static final SimpleDateFormat createDateFormat(final Locale locale)
{
	return new SimpleDateFormat("EEEE MMM d, yyyy", locale);
	
} // createDateFormat()


/**
 * Marks the [View] as an accessibility heading or not.
 */
public static final void setAccessibilityHeading(View view, boolean isHeading)
{
	view.setAccessibilityHeading(isHeading);
	
}
}
