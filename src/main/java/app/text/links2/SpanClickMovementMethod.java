/*
 * Decides what a touch on a text view does. In selection mode, or when the touch falls outside the
 * drawn width of its line, any selection is cleared and the touch goes to plain scrolling.
 * Otherwise, a finger lift on a link span with a URL goes to the listener, and the base link
 * handling runs if that returns false. Both helpers turn view coordinates into layout coordinates
 * by removing the padding and adding the scroll offset.
 */
package app.text.links2;

import app.text.links.ClickableLinkSpan;
import app.text.links.LinkClickListener;

import kotlin.collections.ArraysKt;

import android.graphics.RectF;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.view.MotionEvent;
import android.widget.TextView;

import static common.Checks.checkNotNull;
import static common.Checks.requireNonNullValue;

import ui.selection.BaseSelectionAdapter;

public final class SpanClickMovementMethod extends LinkMovementMethod {
	private final BaseSelectionAdapter gate;
	private final LinkClickListener linkHandler;

	public SpanClickMovementMethod(
			BaseSelectionAdapter gate,
			LinkClickListener linkHandler
	) {
		this.gate = gate;
		this.linkHandler = linkHandler;
	}
	
	/**
	 * The right edge is the left edge plus the line width, so the empty space after a short line
	 * falls outside the rectangle.
	 */
	private RectF lineRect(Layout layout, int line) {
	  RectF rect = new RectF();
    rect.left = layout.getLineLeft(line);
    rect.top = layout.getLineTop(line);
    rect.right = layout.getLineLeft(line) + layout.getLineWidth(line);
    rect.bottom = layout.getLineBottom(line);
    return rect;
  }
	
	private boolean handleLinkClick(TextView widget, Spannable buffer, MotionEvent event) {
    final int action = event.getAction();
    // Only a finger lift counts as a click. Down and move events return false and go on to the
    // base handling.
    if (action != MotionEvent.ACTION_UP) {
      return false;
    }

    int x = (int) event.getX();
    int y = (int) event.getY();

    // For example, touch x 120 with left padding 16 and scroll 0 gives layout x 104.
    x -= widget.getTotalPaddingLeft();
    y -= widget.getTotalPaddingTop();

    x += widget.getScrollX();
    y += widget.getScrollY();

    final Layout layout = widget.getLayout();
    final int line = layout.getLineForVertical(y);
    final int off = layout.getOffsetForHorizontal(line, x);

    final ClickableLinkSpan[] links = buffer.getSpans(off, off, ClickableLinkSpan.class);
    if (links == null) {
      return false;
    }

    // When spans overlap at the offset, only the first one found is used.
    final ClickableLinkSpan link = (ClickableLinkSpan) ArraysKt.firstOrNull(links);
    if (link == null) {
      return false;
    }

    final String linkUrl = link.getUrl();
    if (linkUrl == null) {
      return false;
    }
    // With no listener, or when the listener returns false, the caller falls back to the base
    // handling.
    return linkHandler != null && linkHandler.onLinkClick(linkUrl);
  }

	private boolean isTouchOnText(TextView widget, MotionEvent event) {
    float x = event.getX();
    float y = event.getY();

    x -= widget.getTotalPaddingLeft();
    y -= widget.getTotalPaddingTop();

    x += widget.getScrollX();
    y += widget.getScrollY();

    final int line = widget.getLayout().getLineForVertical((int) y);
    final RectF rect = lineRect(requireNonNullValue(widget.getLayout(), "layout"), line);
    return rect.contains(x, y);
  }
	
	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
    checkNotNull(widget, "widget");
	  checkNotNull(buffer, "buffer");
    checkNotNull(event, "event");

	  // In selection mode, or for touches outside the text lines, links are not handled.
	  final boolean isInSelectionMode = gate != null && gate.isInSelectionMode();
	  if (isInSelectionMode) {
      final CharSequence textFieldText = widget.getText();
      final Spannable textFieldSpannable = textFieldText instanceof Spannable ? (Spannable) textFieldText : null;
      if (textFieldSpannable != null) {
        // Any selection on the widget's text is removed before the touch goes to Touch, which only
        // scrolls.
        Selection.removeSelection(textFieldSpannable);
      }
      return Touch.onTouchEvent(widget, buffer, event);
    } else if (isTouchOnText(widget, event)) {
      // The base link handling runs only when the custom click was not consumed.
      return handleLinkClick(widget, buffer, event) ||
          super.onTouchEvent(widget, buffer, event);
    } else {
      final CharSequence textFieldText = widget.getText();
      final Spannable textFieldSpannable = textFieldText instanceof Spannable ? (Spannable) textFieldText : null;
      if (textFieldSpannable != null) {
        Selection.removeSelection(textFieldSpannable);
      }
      return Touch.onTouchEvent(widget, buffer, event);
    }
  }
}
