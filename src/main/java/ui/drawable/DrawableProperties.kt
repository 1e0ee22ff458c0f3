/*
 * Records drawable settings and replays onto a drawable only the ones that were set, so several
 * drawables can share one configuration. Unset integer properties stay at -1, and the color filter
 * uses `hasColorFilter` instead.
 */
package ui.drawable

import android.graphics.ColorFilter
import android.graphics.drawable.Drawable

internal class DrawableProperties {
    private var hasColorFilter = false
    private var colorFilter: ColorFilter? = null
    // -1 means the property was never set and is left untouched on the drawable
    private var alpha: Int = -1
    /**
     * Booleans are stored as 1 or 0 so that -1 can still mean unset.
     */
    private var dither: Int = -1
    private var filterBitmap: Int = -1

    /**
     * A null drawable is ignored.
     */
    fun applyTo(drawable: Drawable?) {
        if (drawable == null) return
        applyAlpha(drawable)
        applyColorFilter(drawable)
        applyDither(drawable)
        applyFilterBitmap(drawable)
    }

    fun setAlpha(alpha: Int) {
        this.alpha = alpha
    }

    fun setColorFilter(colorFilter: ColorFilter?) {
        this.colorFilter = colorFilter
        // Passing null marks the filter as unset, so `applyTo` leaves a drawable's existing filter
        // in place rather than clearing it.
        hasColorFilter = colorFilter != null
    }

    fun setDither(dither: Boolean) {
        this.dither = if (dither) 1 else 0
    }

    fun setFilterBitmap(filter: Boolean) {
        filterBitmap = if (filter) 1 else 0
    }

    private fun applyAlpha(drawable: Drawable) {
        if (alpha != -1) {
            drawable.alpha = alpha
        }
    }

    private fun applyColorFilter(drawable: Drawable) {
        if (hasColorFilter) {
            drawable.colorFilter = colorFilter
        }
    }

    private fun applyDither(drawable: Drawable) {
        if (dither != -1) {
            drawable.setDither(dither != 0)
        }
    }

    private fun applyFilterBitmap(drawable: Drawable) {
        if (filterBitmap != -1) {
            drawable.isFilterBitmap = filterBitmap != 0
        }
    }


}
