/*
 * Writes the pager's position as "n / total" into the indicator on each page selection, and also
 * when the pager's adapter is swapped so the total stays current.
 */
package app.pager;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evdedex.lp_structured_content.ui.viewpager.CustomViewPager;

/**
 * Shows which card of the carousel is shown ("2 / 3") in the indicator.
 */
public class PageIndicatorListener extends ViewPager.SimpleOnPageChangeListener {

    private final CustomViewPager viewPager;
    private final View indicator;

    public PageIndicatorListener(CustomViewPager viewPager, View indicator) {
        this.viewPager = viewPager;
        this.indicator = indicator;
        viewPager.addOnAdapterChangeListener((pager, oldAdapter, newAdapter) -> onPageSelected(pager.getCurrentItem()));
    }

    @Override
    public void onPageSelected(int position) {
        PagerAdapter adapter = viewPager.getAdapter();
        // Position is zero-based, so the third of five pages reads "3 / 5"; with no adapter the
        // total shows 0.
        String text = (position + 1) + " / " + (adapter == null ? 0 : adapter.getCount());
        if (indicator instanceof TextView) {
            ((TextView) indicator).setText(text);
        }
        // Set for any view, so a non-text indicator still carries the position.
        indicator.setContentDescription(text);
    }
}
