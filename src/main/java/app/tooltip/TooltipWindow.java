/*
 * Shows a text tooltip in a PopupWindow centered above a given view. For non-system messages it
 * hides the tooltip after a resource-defined delay, using a Handler message whose what is 100. One
 * popup and one inflated view are reused across every show. setEnabled only blocks future shows
 * and does not dismiss a tooltip already visible.
 */
package app.tooltip;

import logging.Logger;

import res.Ids;
import res.IntegerRes;
import res.LayoutIds;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class TooltipWindow {

    /**
     * Inflated once with no parent and reused, so each show overwrites the previous text.
     */
    private View tooltipView;
    private PopupWindow popupWindow;
    private LayoutInflater inflater;
    /**
     * Read from an integer resource and used as the Handler delay in milliseconds.
     */
    private int hideDelay;
    private boolean enabled;

    // Dismisses the tooltip once the delayed hide message arrives
    private Handler dismissHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages with any other code are ignored, but are still reported as handled.
            if (msg.what == 100) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
            return true;
        }
    });
    private Context context;

    public TooltipWindow(Context context) {

        this.context = context;
        popupWindow = new PopupWindow(this.context);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tooltipView = inflater.inflate(LayoutIds.TOOLTIP, null);
        hideDelay = context.getResources().getInteger(IntegerRes.TOOLTIP_HIDE_DELAY);
        enabled = true;
    }

    public void dismiss() {

        if ((popupWindow != null) && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setEnabled(boolean enable) {

        Logger.appLog.debug("TooltipWindow", "enable: " + enable);
        enabled = enable;
    }

    public void show(View view, String text) {

        showTooltip(view, text, false);
    }

    public void showTooltip(View view, String text, boolean isSystemMessage) {

        // A disabled window returns without touching a tooltip that is already showing.
        if (!enabled) {
            Logger.appLog.debug("TooltipWindow", "showToolTip: tooltips disabled. Not showing.");
            return;
        }

        int[] location = new int[2];
        int mEditTextLocX;
        int mEditTextLocY;

        TextView toolTipText = (TextView)tooltipView.findViewById(Ids.TOOLTIP_TEXT);
        // If the layout lacks the text view, the text from the previous show stays.
        if (toolTipText != null) {
            toolTipText.setText(text);
        }
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setContentView(tooltipView);

        view.getLocationOnScreen(location);
        mEditTextLocX = location[0];
        mEditTextLocY = location[1];

        Rect rect = new Rect(mEditTextLocX, mEditTextLocY, mEditTextLocX + view.getWidth(),
                mEditTextLocY + view.getHeight());

        tooltipView.measure((int)ViewGroup.LayoutParams.WRAP_CONTENT, (int)ViewGroup.LayoutParams.WRAP_CONTENT);
        int popupHeight = tooltipView.getMeasuredHeight();
        int popupWidth = tooltipView.getMeasuredWidth();
        // Centers the popup horizontally on the view and places its top one and a half popup
        // heights above the view's top. For example, a view at x 100 and width 200 with a popup 80
        // wide gives x 160; a view top of 500 with a popup 40 tall gives y 440.
        int popupX = rect.centerX() - (popupWidth / 2);
        int popupY = rect.top - (int)(popupHeight * 1.5);

        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, popupX, popupY);

        // An earlier show's pending hide is dropped, so it can't dismiss this tooltip early.
        dismissHandler.removeMessages(100);
        // System-message tooltips get no timed hide. They stay until dismiss() is called or a
        // later non-system show's timer fires.
        if (!isSystemMessage) {
            int delay = hideDelay;
            dismissHandler.sendEmptyMessageDelayed(100, delay);
        }
    }
}
