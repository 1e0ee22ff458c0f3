package util

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Enables the previous-week and next-week chevrons as the week shown allows.
 */
class WeekPageChangeListener(
    private val previous: View,
    private val next: View,
    private val weeksCount: () -> Int
) : ViewPager.SimpleOnPageChangeListener() {

    override fun onPageSelected(position: Int) {
        previous.isEnabled = position > 0
        next.isEnabled = position < weeksCount() - 1
    }
}
