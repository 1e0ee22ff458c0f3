package com.evdedex.lp_structured_content.ui.quickreplies;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import element.Element;

import layout.element.GridLayout;

import listener.ActionCallback;
import listener.ActionListener;

import structured.view.QuickRepliesViewBuilder;

/**
 * The quick-reply buttons of a quickReplies element, itemsPerRow to a row.
 */
public class QuickRepliesControl extends LinearLayout {

    public QuickRepliesControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Builds a button for each reply; a tap dispatches its actions to the listener, then tells
     * the callback. The margin (px) goes before the first and after the last button of a row.
     */
    public void setQuickReplies(GridLayout element, int margin, ActionListener listener, ActionCallback callback) {
        removeAllViews();
        LinearLayout row = null;
        for (Object reply : element.getChildren()) {
            if (row == null || row.getChildCount() >= Math.max(element.getItemsPerRow(), 1)) {
                row = new LinearLayout(getContext());
                addView(row);
            }
            QuickRepliesViewBuilder builder = new QuickRepliesViewBuilder(getContext(), row, listener, callback, margin, margin, null, null);
            ((Element) reply).accept(builder);
            View button = builder.getQuickReplyButton();
            if (button != null) {
                row.addView(button);
            }
        }
    }
}
