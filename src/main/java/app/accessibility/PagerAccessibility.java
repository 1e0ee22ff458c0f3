package app.accessibility;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * Lets the neighbouring cards of a carousel peek in, so that a reader sees there are more.
 */
public final class PagerAccessibility {

    private PagerAccessibility() {
    }

    /**
     * The pager in the container gets the peek (dp) as padding on both sides.
     */
    public static void setPeekSize(LinearLayout container, int peek) {
        int px = Math.round(peek * container.getResources().getDisplayMetrics().density);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof ViewPager) {
                child.setPadding(px, child.getPaddingTop(), px, child.getPaddingBottom());
            }
        }
    }
}
