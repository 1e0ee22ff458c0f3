package datepicker.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

/**
 * Extension functions for the [TextView] class.
 *
 */
public abstract class TextViewFonts
{

/**
 * Applies a custom font to the given [TextView] using the font name read from the
 * provided [R.styleable] attributes at the given index. Names containing a dot are
 * loaded from the assets, other names as font families.
 */
public static final void applyCustomFont(final TextView view, final Context context, final AttributeSet attrs, final int[] customViewResId, final int attrId)
{
	// Must be recycled after use. The finally block below does so even if getString throws.
	TypedArray array = context.getTheme().obtainStyledAttributes(attrs, customViewResId, 0, 0);
	String fontName = null;
	
	try
	{
		fontName = array.getString(attrId);
	} finally
	{
		array.recycle();
	}
	
	// Fonts are not loaded in the layout editor. An empty or missing name leaves the view's
	// typeface unchanged.
	if (!view.isInEditMode() && !TextUtils.isEmpty(fontName))
	{
		Typeface typeface = null;
		Throwable failure = null;
		try
		{
			// Lower-casing is used only for the dot test; the original name is passed to the
			// loaders.
			String lowerCaseName = fontName.toLowerCase(CalendarUtils.getLocale(context));
			// The family branch keeps the current style.
			typeface = lowerCaseName.contains(".") ? Typeface.createFromAsset(context.getAssets(), fontName) : Typeface.create(fontName, view.getTypeface().getStyle());
		} catch (Throwable e)
		{
			failure = e;
		}
		
		// On any failure the error is only logged and the view keeps its current typeface.
		if (failure == null)
		{
			view.setTypeface(typeface, view.getTypeface().getStyle());
		} else
		{
			Log.d("UIUtils", "Failed to load custom text view font", failure);
		}
	}
	
} // applyCustomFont()
}
