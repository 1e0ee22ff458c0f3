/*
 * Text view that applies the custom-font step from the CustomTextView styleable when created, and
 * by default takes the platform textViewStyle like a plain TextView.
 */
package com.evdedex.lpdatepicker.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import datepicker.util.TextViewFonts
import styleables.StyleableIds

class CustomTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        TextViewFonts.applyCustomFont(
            this,
            context,
            attrs,
            StyleableIds.CustomTextView,
            StyleableIds.fontAttrIndex
        )
    }
}
