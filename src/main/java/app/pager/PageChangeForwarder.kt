package app.pager

import androidx.viewpager.widget.ViewPager
import structured.view.ViewListener

/**
 * PageChangeForwarder is a ViewPager page change listener that forwards the scroll progress to the ViewListener's onProgress callback
 */
class PageChangeForwarder(private val listener: ViewListener?) : ViewPager.SimpleOnPageChangeListener() {
    /**
     * Called repeatedly while a page is dragged or settles; positionOffset is the fraction
     * scrolled past position.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels)

        // Forward progress through view listener iff we have a listener
        listener?.onProgress(position, positionOffset, positionOffsetPixels)
    }
}
