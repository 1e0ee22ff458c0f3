/*
 * Reports where the selection of an EditText sits on screen by registering a pre-draw listener.
 * The listener is added by attach and removed by detach. Before each draw, if a layout exists and
 * the selection start, selection end or view height has changed since the last report, it computes
 * the top of the first selected line and the bottom of the last one in view coordinates, adjusted
 * for padding, vertical gravity and scroll. It converts them to dp and passes them to the
 * six-argument callback. Changes in scroll alone do not cause a report.
 */
package ui.util;

import kotlin.jvm.functions.Function6;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.EditText;

public final class EditTextCursorTracker {
    private final EditText editText;
    /**
     * Called with the raw selection start and end, then startX, startY, endX and endY in dp.
     */
    private final Function6 cursorListener;
    private int lastSelectionStart;
    private int lastSelectionEnd;
    private int lastHeight;
    private final ViewTreeObserver.OnPreDrawListener preDrawListener;

    public EditTextCursorTracker(EditText editText, Function6 action) {
        this.editText = editText;
        this.cursorListener = action;
        // Starting all three at -1 makes the first pre-draw with a layout always report.
        this.lastSelectionStart = -1;
        this.lastSelectionEnd = -1;
        this.lastHeight = -1;
        this.preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int selectionStart = EditTextCursorTracker.this.editText.getSelectionStart();
                int selectionEnd = EditTextCursorTracker.this.editText.getSelectionEnd();
                int height = EditTextCursorTracker.this.editText.getHeight();
                EditText text = EditTextCursorTracker.this.editText;
                Layout layout = text.getLayout();
                if (layout == null) {
                    // Returning before updating the cached values means the change is reported on
                    // a later draw once the layout exists.
                    return true;
                }
                // Report the selection bounds (in dp) only when selection or size changed
                if (lastSelectionStart != selectionStart || lastSelectionEnd != selectionEnd || lastHeight != height) {
                    lastSelectionStart = selectionStart;
                    lastSelectionEnd = selectionEnd;
                    lastHeight = height;
                    // min and max order the offsets, so a selection made backwards still measures
                    // from its first to its last character.
                    int min = Math.min(selectionStart, selectionEnd);
                    int max = Math.max(selectionStart, selectionEnd);
                    int lineTop = layout.getLineTop(layout.getLineForOffset(min));
                    int layoutHeight = layout.getHeight();
                    int cursorWidth = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Drawable cursorDrawable = text.getTextCursorDrawable();
                        if (cursorDrawable != null) {
                            // On API 29 and later the cursor drawable's width is added to endX, so
                            // the end point covers the cursor; below that it adds nothing.
                            cursorWidth = cursorDrawable.getIntrinsicWidth();
                        }
                    }
                    int verticalGravity = text.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
                    int verticalPadding = text.getPaddingTop() + text.getPaddingBottom();
                    int halfLineHeight = text.getLineHeight() / 2;
                    int availableHeight = height - verticalPadding;
                    int offsetY;
                    // When the text is shorter than the space inside the padding, gravity moves
                    // it: with height 200, padding 10 and 10, layout 100 and line height 40,
                    // centre gives 40+10+20=70, bottom gives 10+80+20=110, and top gives 30.
                    if (layoutHeight <= availableHeight) {
                        if (verticalGravity == Gravity.CENTER_VERTICAL) {
                            offsetY = (availableHeight - layoutHeight) / 2 + text.getPaddingTop() + halfLineHeight;
                        } else if (verticalGravity == Gravity.BOTTOM) {
                            offsetY = text.getPaddingTop() + (availableHeight - layoutHeight) + halfLineHeight;
                        } else {
                            offsetY = text.getPaddingTop() + halfLineHeight;
                        }
                    } else {
                        // Text taller than the space is laid out from the top, so only top padding
                        // and half a line apply.
                        offsetY = text.getPaddingTop() + halfLineHeight;
                    }
                    float startX = layout.getPrimaryHorizontal(min);
                    // Subtracting scrollY keeps the points on the visible part of a scrolled
                    // field.
                    float startY = lineTop + offsetY - text.getScrollY();
                    int endLine = layout.getLineForOffset(max);
                    float endX = layout.getPrimaryHorizontal(max);
                    float endY = layout.getLineBottom(endLine) + offsetY - text.getScrollY();
                    cursorListener.invoke(selectionStart, selectionEnd, DensityUtils.toDp(startX), DensityUtils.toDp(startY),
                            DensityUtils.toDp(endX + cursorWidth), DensityUtils.toDp(endY));
                }
                // Always true so the draw goes ahead.
                return true;
            }
        };
    }

    public final void detach() {
        this.editText.getViewTreeObserver().removeOnPreDrawListener(this.preDrawListener);
    }

    public final void attach() {
        this.editText.getViewTreeObserver().addOnPreDrawListener(this.preDrawListener);
    }
}
