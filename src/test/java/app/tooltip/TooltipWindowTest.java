/*
 * Checks TooltipWindow against Robolectric's record of the latest PopupWindow: where it places its
 * text, when it hides itself, and that a system message stays. setUp places a 200 by 60 pixel
 * anchor view at margins of 100 and 500 in the activity, then runs the main looper so the anchor
 * has a measured place on screen. after() moves the looper's clock forward, which runs the delayed
 * hides.
 */
package app.tooltip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TooltipWindowTest {

    private Activity activity;
    private View anchor;
    private TooltipWindow tooltip;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        anchor = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(200, 60);
        params.leftMargin = 100;
        params.topMargin = 500;
        root.addView(anchor, params);
        activity.setContentView(root);
        // Runs the pending layout pass, so the anchor has a position and size before the tooltip
        // is shown.
        shadowOf(Looper.getMainLooper()).idle();
        tooltip = new TooltipWindow(activity);
    }

    private PopupWindow popup() {
        return shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    private void after(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void shownCentredAboveTheViewWithItsText() {
        tooltip.show(anchor, "Copied");

        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        TextView text = (TextView) popup.getContentView();
        assertEquals("Copied", text.getText().toString());
        int[] at = new int[2];
        anchor.getLocationOnScreen(at);
        WindowManager.LayoutParams placed = (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
        int height = text.getMeasuredHeight();
        assertTrue(height > 0);
        // The popup's left edge is the anchor's centre (its left plus half of its 200-pixel width)
        // less half the text's width, which centres the text over the anchor.
        assertEquals(at[0] + 100 - text.getMeasuredWidth() / 2, placed.x);
        // The popup's top sits one and a half text heights above the anchor's top; with text 40
        // pixels high, that is 60 pixels above it.
        assertEquals(at[1] - (int) (height * 1.5), placed.y);
    }

    @Test
    public void hiddenAfterItsDelayCountedFromTheLatestShow() {
        tooltip.show(anchor, "first");
        after(2000);
        // Two seconds in, this second show restarts the hide delay.
        tooltip.show(anchor, "second");
        after(2000);
        // Two seconds after the second show the popup is still up, although four seconds have
        // passed since the first show.
        assertTrue(popup().isShowing());
        after(1000);
        // Three seconds after the second show it is gone, so the delay lasts more than two and at
        // most three seconds, counted from the latest show.
        assertFalse(popup().isShowing());
    }

    @Test
    public void systemMessageStaysUntilDismissed() {
        tooltip.show(anchor, "user");
        // With the flag true, the timer does not hide the tooltip: ten seconds later it still
        // shows, and only dismiss() hides it.
        tooltip.showTooltip(anchor, "system", true);
        after(10000);
        assertTrue(popup().isShowing());
        tooltip.dismiss();
        assertFalse(popup().isShowing());
    }
}
