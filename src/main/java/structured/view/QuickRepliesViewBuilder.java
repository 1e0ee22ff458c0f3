/*
 * Builds a quick-reply Button for each titled-text element it visits and ignores every other
 * element type. A visit inflates the button with the container as layout parent without attaching
 * it, shortens the title, styles it, wires clicks through the base class and sets its description;
 * each new button replaces the previous one in quickReplyButton. A click runs the base dispatch
 * and then tells the callback the reply is complete.
 */
package structured.view;

import app.style.TextStyle;

import actions.Action;

import element.Element;

import app.ui.elements.ImageElement;
import app.ui.elements.LocationElement;
import app.ui.elements.TextElement;
import app.ui.elements.TitledTextElement;

import layout.element.GridLayout;
import layout.element.GroupLayout;
import layout.element.PaddedLayoutElement;

import listener.ActionCallback;
import listener.ActionListener;

import style.StringUtils;

import ui.chat.widget.ColorIds;
import ui.chat.widget.DimenIds;
import ui.chat.widget.IntegerIds;
import ui.chat.widget.LayoutIds;
import ui.chat.widget.StringIds;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import logging.Logger;

import java.util.List;

public class QuickRepliesViewBuilder extends BaseViewBuilder {

    /**
     * Longest visible title, read from an integer resource; longer titles are cut to this length
     * including the ellipsis.
     */
    private int maxLength;
    private ViewGroup container;
    private int startMargin;
    private int endMargin;
    /**
     * Holds only the most recently built button; null before the first visit.
     */
    private View quickReplyButton = null;

    public QuickRepliesViewBuilder(
            Context context,
            ViewGroup container,
            ActionListener actionListener,
            ActionCallback callback,
            int startMargin,
            int endMargin,
            ViewListener imageLoader,
            StyleHelper styleHelper
    ) {
        // Both flags start true, so the base gating never skips a click unless a caller later
        // clears them.
        super(context, actionListener, imageLoader, styleHelper, true, true);
        this.container = container;
        this.callback = callback;
        this.maxLength = context.getResources().getInteger(IntegerIds.quickReplyMaxLength);
        this.startMargin = startMargin;
        this.endMargin = endMargin;
    }

    @Override
    public void visitText(TextElement element) {
    }

    @Override
    public void visitLocation(LocationElement element) {
    }

    @Override
    public void visitLayout(GroupLayout element) {
    }

    @Override
    public void visitImage(ImageElement element) {
    }

    @Override
    public void visitCarousel(PaddedLayoutElement element) {
    }

    @Override
    public void visitQuickReplies(GridLayout gridLayout) {
    }

    @Override
    public void visitTitledText(TitledTextElement element) {
        Button button = (Button) LayoutInflater.from(context).inflate(LayoutIds.quickReplyButton, container, false);
        String text = element.getTitle();
        // Three characters are reserved for the ellipsis: with maxLength 20, a 25-character title
        // becomes its first 17 characters plus "...", while a 20-character title stays whole.
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength - 3) + "...";
        }
        button.setText(text);

        applyStyle(button, element.getStyle(), true);

        setupClickListener(element, button);

        // The aria label is preferred; the fallback is the full title, so a screen reader hears
        // text the visible label may have cut.
        String contentDescription = element.getAriaLabel();
        if (StringUtils.isBlank(contentDescription)) {
            contentDescription = element.getTitle();
        }
        appendDescription(button, contentDescription);
        // Keeps this element's own text as the button's description, not the accumulated one.
        button.setContentDescription(contentDescription);

        this.quickReplyButton = button;
    }

    @Override
    protected void dispatchActions(List<Action> actions, Element element) {
        // The callback runs whenever set, even if the base dispatch returned early for a missing
        // listener or the flag gating.
        super.dispatchActions(actions, element);
        if (callback != null) {
            // The cast only serves the log message; if it fails the error is logged and onComplete
            // is still called.
            try {
                Logger.INSTANCE.debug(
                        "QuickRepliesViewBuilderVisitor: QUICK_REPLIES",
                        "Button '" +
                                ((TitledTextElement) element).getTitle() + "' was clicked"
                );
            } catch (Exception e) {
                Logger.INSTANCE.error(
                        "QuickRepliesViewBuilderVisitor: QUICK_REPLIES",
                        "activateActions: QuickReplies element is not a button."
                                + " Cannot log: " + e
                );
            }
            callback.onComplete();
        }
    }

    @Override
    protected void applyStyle(TextView view, TextStyle style, boolean isQuickReply) {
        // Every color the base call sets is overwritten below, so it contributes only bold, italic
        // and size; the isQuickReply argument is ignored and quick-reply resources replace the
        // default ones.
        super.applyStyle(view, style, true);

        int strokeWidth = (int) (context.getResources().getDimension(DimenIds.strokeWidth));
        boolean nightModeStyle = view.getResources().getBoolean(ColorIds.nightModeStyle);

        GradientDrawable drawable = (GradientDrawable) view.getBackground();
        drawable.mutate();
        // Under forced theme colors the style's colors, border and radius are all ignored.
        if (nightModeStyle && view.getResources().getBoolean(ColorIds.forceThemeColors)) {
            view.setTextColor(view.getResources().getColor(StringIds.quickReplyText));
            drawable.setColor(view.getResources().getColor(StringIds.quickReplyBackground));
            drawable.setStroke(strokeWidth, view.getResources().getColor(StringIds.quickReplyStroke));
        } else {
            if (style.getTextColor() != null) {
                view.setTextColor(style.getTextColor());
            } else {
                view.setTextColor(view.getResources().getColor(StringIds.quickReplyText));
            }
            if (style.getBackgroundColor() != null) {
                drawable.setColor(style.getBackgroundColor());
            } else {
                drawable.setColor(view.getResources().getColor(StringIds.quickReplyBackground));
            }
            if (style.getBorderColor() != null) {

                drawable.setStroke(strokeWidth, style.getBorderColor());
            } else {
                drawable.setStroke(strokeWidth, view.getResources().getColor(StringIds.quickReplyStroke));
            }
            // Without a radius in the style the drawable keeps whatever corners it already had.
            if (style.getBorderRadius() != null) {
                drawable.setCornerRadius(style.getBorderRadius());
            }
        }

        view.setBackground(drawable);
    }

    /**
     * Unlike the base description builders, no ", " separator precedes the new text, and null
     * content appends nothing.
     */
    protected String appendDescription(View view, String content) {
        final String contentDescription = content == null ? "" : content;
        view.setContentDescription(contentDescription);
        description.append(contentDescription);
        return description.toString();
    }

    public View getQuickReplyButton() {
        return quickReplyButton;
    }

}
