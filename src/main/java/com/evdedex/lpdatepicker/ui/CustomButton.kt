/*
 * Button that runs the shared custom-font step on the attributes it is inflated with, so its font
 * comes from the CustomTextView styleable just as the custom text view's does.
 */
package com.evdedex.lpdatepicker.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import datepicker.util.TextViewFonts
import styleables.StyleableIds
import styleattrs.AttrResIds

class CustomButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = AttrResIds.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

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
