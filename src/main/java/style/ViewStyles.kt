/*
 * Extension helpers that style chat widget views: they inflate and size separators, set text
 * gravity, apply padding that follows layout direction, walk view trees, and switch a bordered
 * TextView to its disabled look. Separators flow from addSeparator to styleSeparator to
 * applyPadding. The disabled path reads a TextStyle stored under a view tag and passes it to the
 * private color and border helpers.
 */
@file:JvmName("ViewStyles")

package style

import app.style.TextAlignment
import app.style.TextStyle
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.layout.LayoutSeparator
import padding.PaddingResolver
import padding.Paddings
import ui.chat.widget.ColorIds
import ui.chat.widget.DimenIds
import ui.chat.widget.LayoutIds
import ui.chat.widget.StringIds
import ui.chat.widget.ViewIds

/**
 * Inflating with attachToRoot false gives layout params for this parent without adding the view,
 * so it can be styled before it is inserted at indexToAdd.
 */
internal fun ViewGroup.addSeparator(vertical: Boolean, indexToAdd: Int, separator: LayoutSeparator) {
    val layoutRes = if (vertical) LayoutIds.vertical_separator else LayoutIds.horizontal_separator

    LayoutInflater.from(context).inflate(layoutRes, this, false).also { separatorView ->
        separatorView.styleSeparator(separator, vertical)
        addView(separatorView, indexToAdd)
    }
}

/**
 * The background must be a GradientDrawable, or the cast throws. The stroke color is picked in
 * this order: the resource color when both boolean resources are true, then borderColor, then
 * textColor, then the resource color.
 */
private fun applyBorder(view: TextView, borderStyle: TextStyle, borderColorIdRes: Int) {
    val isLongPressEnabled = view.resources.getBoolean(ColorIds.long_press_enabled)
    val strokeWeight = view.resources.getDimension(DimenIds.border_stroke_width).toInt()
    (view.background as GradientDrawable).apply {
        // mutate gives this view its own drawable state, so the stroke and radius changes do not
        // reach other views that share the background.
        this.mutate()

        if (isLongPressEnabled && view.resources.getBoolean(ColorIds.use_default_border_color)) {
            this.setStroke(strokeWeight, ContextCompat.getColor(view.context, borderColorIdRes))
        } else if (borderStyle.borderColor != null) {
            this.setStroke(strokeWeight, borderStyle.borderColor!!)
        } else if (borderStyle.textColor != null) {
            this.setStroke(strokeWeight, borderStyle.textColor!!)
        } else {
            this.setStroke(strokeWeight, ContextCompat.getColor(view.context, borderColorIdRes))
        }

        borderStyle.borderRadius?.let {
            this.cornerRadius = it.toFloat()
        }
    }
}

private fun applyTextColors(view: TextView) {
    val disabledTextColor = ContextCompat.getColor(view.context, StringIds.disabled_text)
    val disabledBackgroundColor = ContextCompat.getColor(view.context, StringIds.disabled_background)

    // Only a GradientDrawable background is recolored; any other background keeps its color while
    // the text color still changes.
    view.setTextColor(disabledTextColor)

    (view.background as? GradientDrawable)?.apply {
        this.mutate()
        this.setColor(disabledBackgroundColor)
    }
}

@JvmName("setPadding")
internal fun View.applyPadding(paddings: Paddings) {
    // setPadding takes left and right, so in RTL start and end swap: start 8 and end 16 become
    // left 16 and right 8.
    val isLtr = this.resources.configuration.layoutDirection != View.LAYOUT_DIRECTION_RTL
    if (isLtr) {
        this.setPadding(paddings.start, paddings.top, paddings.end, paddings.bottom)
    } else {
        this.setPadding(paddings.end, paddings.top, paddings.start, paddings.bottom)
    }
}

internal fun View.styleSeparator(separator: LayoutSeparator, isVerticalSeparator: Boolean) {
    // A positive thickness is in dp: thickness 2 at density 3.0 gives 6 px.
    val density = resources.displayMetrics.density
    val thickness = if (separator.thickness > 0) {
        (separator.thickness * density).toInt()
    } else {
        // Non-positive thickness falls back to the minimum dimension
        resources.getDimensionPixelSize(DimenIds.separator_min_thickness)
    }

    val separatorColor = separator.style.color ?: ContextCompat.getColor(context,
        StringIds.separator_default
    )

    val backgroundColor = separator.style.backgroundColor ?: Color.TRANSPARENT

    // The inflated layout must contain this child; its size and color form the visible line, while
    // this view holds only the padding and background.
    val weightView: View = findViewById(ViewIds.lp_separator)

    val weightViewLp = weightView.layoutParams

    val padding = separator.style.paddings?.let {
        PaddingResolver.fromSpec(context, it)
    } ?: Paddings.NONE

    this.applyPadding(padding)
    this.setBackgroundColor(backgroundColor)

    weightView.setBackgroundColor(separatorColor)

    // A vertical separator has its height set and a horizontal one its width; the other dimension
    // keeps its inflated value.
    if (isVerticalSeparator) {
        weightViewLp.height = thickness
    } else {
        weightViewLp.width = thickness
    }

    weightView.apply {
        this.layoutParams = weightViewLp
        requestLayout()
    }
}

@JvmName("applyTextStyle")
internal fun TextView.setTextAlignment(textAlignment: TextAlignment, defaultGravity: Int) {
    gravity = when (textAlignment) {
        TextAlignment.CENTER -> {
            Gravity.CENTER
        }
        TextAlignment.LEADING -> {
            Gravity.START or Gravity.CENTER_VERTICAL
        }
        TextAlignment.TRAILING -> {
            Gravity.END or Gravity.CENTER_VERTICAL
        }
        // With defaultGravity Gravity.END this gives END or CENTER_VERTICAL, so every branch
        // centers the text vertically.
        TextAlignment.UNSPECIFIED -> {
            defaultGravity or
                    Gravity.CENTER_VERTICAL
        }
    }
}

/**
 * Pre-order walk: the callback runs on this group first, then each nested ViewGroup gets it
 * through its own recursive call and each leaf gets it directly, so each view is visited once.
 */
internal fun ViewGroup.forEachChild(forOneChild: (View) -> Unit) {
    forOneChild(this)
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        if (child is ViewGroup) {
            child.forEachChild(forOneChild)
        } else {
            forOneChild(child)
        }
    }
}


internal fun TextView.applyDisabledStyle() {
    // Nothing changes unless the parent is a LinearLayout and a TextStyle is stored under the
    // border tag.
    val parentLayout = parent as? LinearLayout ?: return
    val currentTag = getTag(ViewIds.border_style_tag)
    val borderStyle = currentTag as? TextStyle ?: return
    applyTextColors(this)
    if (this.resources.getBoolean(ColorIds.disabled_border_enabled)) {
        applyBorder(this, borderStyle, StringIds.disabled_background)
    }
    this.isEnabled = false
    parentLayout.isEnabled = false
}
