/*
 * Turns structured chat elements into Android view state for subclasses that build views:
 * screen-reader descriptions, click handling, and text and background styling on TextViews. Each
 * description method composes one element's pieces, sets only that piece on the view, appends it
 * to the shared description buffer, and returns the whole buffer, so later elements extend what
 * earlier ones wrote. Clicks flow from setupClickListener through handleClick to dispatchActions,
 * which checks the clickable, focusable and selected flags before routing each action by type to
 * the ActionListener.
 */
package structured.view;

import app.style.TextStyle;

import actions.Action;
import actions.DatePickerAction;
import actions.LinkAction;
import actions.NavigateAction;
import actions.PublishTextAction;

import element.Element;

import capability.ActionProvider;
import capability.MetadataProvider;

import app.accessibility.AccessibilityLabelsKt;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import logging.Logger;

import chat.callback.MessageCallbacks;

import listener.ActionCallback;
import listener.ActionListener;

import style.ElementFlags;
import style.StringUtils;

import ui.chat.widget.ColorIds;
import ui.chat.widget.DimenIds;
import ui.chat.widget.StringIds;
import ui.chat.widget.StyleIds;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;

public abstract class BaseViewBuilder implements MessageCallbacks {

    Context context;
    ActionListener actionListener;
    /**
     * Null unless a subclass or setCallback assigns it; the base class itself never reads it,
     * while QuickRepliesViewBuilder calls it after dispatch.
     */
    ActionCallback callback = null;
    ViewListener imageLoader;
    StyleHelper styleHelper;
    private boolean focusable;
    private boolean clickable;
    /**
     * Accumulates every element's description for this builder's lifetime; nothing here clears it,
     * so it grows with each description call.
     */
    StringBuilder description;

    BaseViewBuilder(Context context, ActionListener actionListener, ViewListener imageLoader, StyleHelper styleHelper, boolean clickable, boolean focusable) {
        this.context = context;
        this.actionListener = actionListener;
        this.imageLoader = imageLoader;
        this.styleHelper = styleHelper;
        this.focusable = focusable;
        this.clickable = clickable;
        description = new StringBuilder();
    }

    /**
     * Order is fixed: the image label unless the role is link-like, then contentDescription, then
     * content if it differs, then the link label for link-like roles. Example: role "link",
     * contentDescription "Logo", content "Home" gives "Logo, Home, <link label>"; a null role
     * gives "<image label>, Logo, Home".
     */
    private String buildDescription(View view, String content, String role, String contentDescription) {
        List<String> descriptionPieces = new ArrayList<>();
        if (!isLinkLike(role)) {
            descriptionPieces.add(context.getString(StyleIds.image));
        }
        // Add content description if provided
        if (!StringUtils.isBlank(contentDescription)) {
            descriptionPieces.add(contentDescription);
        }
        // Add element text if available and is different from contentDescription
        if (!StringUtils.isBlank(content) && !TextUtils.equals(content, contentDescription)) {
            descriptionPieces.add(content);
        }
        if (isLinkLike(role)) {
            descriptionPieces.add(context.getString(StyleIds.link));
        }
        StringBuilder compiledString = new StringBuilder();
        for (int i = 0; i < descriptionPieces.size(); i++) {
            compiledString.append(descriptionPieces.get(i));
            if (i < descriptionPieces.size() - 1) {
                compiledString.append(", ");
            }
        }

        // The separator goes in only when earlier elements already wrote into the buffer, so the
        // first piece has no leading comma.
        if (!TextUtils.isEmpty(description)) {
            description.append(", ");
        }

        description.append(compiledString);

        view.setContentDescription(compiledString);
        return description.toString();
    }

    // Check if a11y is enabled then dispatch the action for accessibility focussed view.
    private void handleClick(List<Action> actions, Element element, View view) {
        // Without a screen reader every click dispatches; with one running, only a click on the
        // view holding accessibility focus dispatches.
        if (AccessibilityLabelsKt.isScreenReaderActive(context)) {
            if (view.isAccessibilityFocused()) {
                dispatchActions(actions, element);
            } else {
                Logger.INSTANCE.debug("BaseViewBuilderVisitor", "View is not accessibility focussed. Skipping performing click action.");
            }
        } else {
            dispatchActions(actions, element);
        }
    }

    /**
     * Bold and italic are OR-ed onto NORMAL, so both together give BOLD|ITALIC; passing back the
     * current typeface changes only the style, not the family.
     */
    private void applyTextStyle(TextView view, TextStyle style) {
        Typeface font = view.getTypeface();
        int style1 = Typeface.NORMAL;
        if (style.isBold()) {
            style1 |= Typeface.BOLD;
        }

        if (style.isItalic()) {
            style1 |= Typeface.ITALIC;
        }

        view.setTypeface(font, style1);
        int sizeId;
        switch (style.getTextSize()) {
            default:
            case SMALL:
                sizeId = DimenIds.textSmall;
                break;

            case MEDIUM:
                sizeId = DimenIds.textMedium;
                break;

            case LARGE:
                sizeId = DimenIds.textLarge;
                break;
        }

        // getDimension already returns pixels, so the size is not scaled a second time.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(sizeId));
    }

    /**
     * applyDimension multiplies by display density and the cast truncates: 8 dp at density 2.0
     * gives 16 px, 3 dp at density 1.5 gives 4.5, returned as 4.
     */
    int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Only logs when no listener is set. The element must implement MetadataProvider or the cast
     * throws ClassCastException.
     */
    protected void dispatchActions(List<Action> actions, Element element) {
        if (actionListener == null) {
            Logger.INSTANCE.error("BaseViewBuilderVisitor", "Ignore Structured Content Action performed. Null action listener.");
            return;
        }
        JSONArray metadata = (((MetadataProvider) element).getMetadata());
        // The selected flag has three states; for a non-clickable builder TRUE always skips, FALSE
        // always dispatches and null dispatches only when focusable. A clickable builder
        // dispatches whatever the flag.
        Boolean actionFlag = ElementFlags.getSelected(element);

        // When not clickable, skip the actions if the flag is set, or if the view isn't focusable and the flag isn't explicitly false
        if (!clickable && (Boolean.TRUE.equals(actionFlag) || !isFocusable() && !Boolean.FALSE.equals(actionFlag))) return;

        // Actions run in list order; an unrecognized type is logged and skipped without stopping
        // the rest. Link and navigate actions get the metadata, publish-text actions their
        // callback key instead.
        for (Action action : actions) {
            if (action instanceof LinkAction) {
                Logger.INSTANCE.debug("BaseViewBuilderVisitor", "Click instance of LinkAction");
                actionListener.onLinkAction(((LinkAction) action).getUrl(), metadata);
            } else if (action instanceof NavigateAction) {
                Logger.INSTANCE.debug("BaseViewBuilderVisitor", "Click instance of NavigateAction");
                actionListener.onNavigateAction(((NavigateAction) action).getUrl(), ((NavigateAction) action).getTarget(), metadata);
            } else if (action instanceof PublishTextAction) {
                Logger.INSTANCE.debug("BaseViewBuilderVisitor", "Click instance of PublishTextAction");
                actionListener.onPublishTextAction(((PublishTextAction) action).getText(), ((PublishTextAction) action).getCallbackKey());
                Logger.INSTANCE.debug("BaseViewBuilderVisitor", "Click instance of PublishTextAction");
            } else if (action instanceof DatePickerAction) {
                Logger.INSTANCE.debug("BaseViewBuilderVisitor", "Click instance of DatePickerAction");
                actionListener.onDatePickerAction(((DatePickerAction) action).getDate());
            } else {
                Logger.INSTANCE.warn("BaseViewBuilderVisitor", "Unknown action detected: " + action);
            }
        }
    }

    /**
     * The names "horizontal", "vertical" and "image", compared case-insensitively, go to the
     * specialized builders; any other name is composed here as name, then contentDescription, then
     * role.
     */
    protected String buildContentDescription(View view, String elementName, String content, String role, String contentDescription) {
        if (elementName.equalsIgnoreCase("horizontal") || elementName.equalsIgnoreCase("vertical")) {
            return buildAccessibleDescription(view, content, role, contentDescription);
        } else if (elementName.equalsIgnoreCase("image")) {
            return buildDescription(view, content, role, contentDescription);
        }
        // Only "link" and "button" are replaced by localized labels, matched case-sensitively;
        // other roles are read out as given, and an empty role adds nothing.
        switch (role) {
            case "link":
                role = context.getString(StyleIds.link);
                break;
            case "button":
                role = context.getString(StyleIds.button);
                break;
            default:
                break;
        }

        StringBuilder completeContentDescription = new StringBuilder();
        if (!TextUtils.isEmpty(elementName)) {
            completeContentDescription.append(elementName);
        }

        // contentDescription is dropped when it equals the role after localization, so the role is
        // not spoken twice. Example: name "text", contentDescription "Buy", role "button" gives
        // "text, Buy, <button label>".
        if (!TextUtils.isEmpty(contentDescription) && !Objects.equals(contentDescription, role)) {
            if (!TextUtils.isEmpty(completeContentDescription)) {
                completeContentDescription.append(", ");
            }
            completeContentDescription.append(contentDescription);
        }

        if (!TextUtils.isEmpty(role)) {
            if (!TextUtils.isEmpty(completeContentDescription)) {
                completeContentDescription.append(", ");
            }
            completeContentDescription.append(role);
        }

        if (!TextUtils.isEmpty(completeContentDescription)) {
            if (!TextUtils.isEmpty(description)) {
                description.append(", ");
            }

            description.append(completeContentDescription);
        }

        view.setContentDescription(completeContentDescription);
        return description.toString();
    }

    /**
     * No image label here: any non-empty role becomes the link label when link-like and the button
     * label otherwise. Example: content "Open", no contentDescription, role "navigate" gives
     * "Open, <link label>"; role "menu" gives "Open, <button label>".
     */
    protected String buildAccessibleDescription(View view, String content, String role, String contentDescription) {
        List<String> descriptionPieces = new ArrayList<>();
        // Add content description if provided
        if (contentDescription != null && !StringUtils.isBlank(contentDescription)) {
            descriptionPieces.add(contentDescription);
        }
        // Add element text if available and is different from contentDescription
        if (content != null && !StringUtils.isBlank(content) && !TextUtils.equals(content, contentDescription)) {
            descriptionPieces.add(content);
        }
        if (!TextUtils.isEmpty(role)) {
            if (isLinkLike(role)) {
                descriptionPieces.add(context.getString(StyleIds.link));
            } else {
                descriptionPieces.add(context.getString(StyleIds.button));
            }
        }
        StringBuilder compiledString = new StringBuilder();
        for (int i = 0; i < descriptionPieces.size(); i++) {
            compiledString.append(descriptionPieces.get(i));
            if (i < descriptionPieces.size() - 1) {
                compiledString.append(", ");
            }
        }

        if (!TextUtils.isEmpty(compiledString)) {
            if (!TextUtils.isEmpty(description)) {
                description.append(", ");
            }

            description.append(compiledString);
        }

        view.setContentDescription(compiledString);

        return description.toString();
    }

    public boolean isFocusable() {
        return focusable;
    }

    public boolean isClickable() {
        return clickable;
    }

    /**
     * Case-insensitive; a null or empty role is not link-like, which in buildDescription means the
     * image label is added.
     */
    protected boolean isLinkLike(String role) {
        return !TextUtils.isEmpty(role) && (role.equalsIgnoreCase("link") || role.equalsIgnoreCase("navigate"));
    }

    /**
     * The background must be a GradientDrawable or the cast fails; mutate keeps the color change
     * from reaching other views sharing the drawable's state. Colors come only from the button
     * resources, never from the style.
     */
    protected void applyButtonStyle(TextView view, TextStyle style) {
        applyTextStyle(view, style);
        GradientDrawable drawable = (GradientDrawable) view.getBackground();
        drawable.mutate();
        view.setTextColor(view.getResources().getColor(StringIds.buttonText));
        drawable.setColor(view.getResources().getColor(StringIds.buttonBackground));
    }

    /**
     * The element must implement ActionProvider. With no actions the view is made non-clickable
     * and gets no listener; otherwise the listener keeps the list read here and passes it on every
     * click.
     */
    void setupClickListener(Element element, View view) {
        List<Action> actions = ((ActionProvider) element).getActions();
        if (actions == null || actions.isEmpty()) {
            view.setClickable(false);
            view.setLongClickable(false);
        } else {
            view.setOnClickListener((clickedView) ->
                    handleClick(actions, element, clickedView)
            );
        }
    }

    public void setFocusable(boolean b) {
        focusable = b;
    }

    public void setClickable(boolean b) {
        clickable = b;
    }

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    /**
     * Text style is applied first. When both the night-mode and force-theme resource booleans are
     * true, theme colors win over the style; otherwise text and background color each come from
     * the style when set, falling back separately to accent resources for quick replies or default
     * ones otherwise.
     */
    protected void applyStyle(TextView view, TextStyle style, boolean isQuickReply) {
        boolean nightModeStyle = view.getResources().getBoolean(ColorIds.nightModeStyle);
        applyTextStyle(view, style);
        GradientDrawable drawable = (GradientDrawable) view.getBackground();
        drawable.mutate();
        if (nightModeStyle && view.getResources().getBoolean(ColorIds.forceThemeColors)) {
            view.setTextColor(isQuickReply ? view.getResources().getColor(StringIds.accentText) : view.getResources().getColor(StringIds.defaultText));
            drawable.setColor(isQuickReply ? view.getResources().getColor(StringIds.accentBackground) : view.getResources().getColor(StringIds.defaultBackground));
        } else {
            if (style.getTextColor() != null) {
                view.setTextColor(style.getTextColor());
            } else {
                view.setTextColor(isQuickReply ? view.getResources().getColor(StringIds.accentText) : view.getResources().getColor(StringIds.defaultText));
            }
            if (style.getBackgroundColor() != null) {
                drawable.setColor(style.getBackgroundColor());
            } else {
                drawable.setColor(isQuickReply ? view.getResources().getColor(StringIds.accentBackground) : view.getResources().getColor(StringIds.defaultBackground));
            }
        }
    }
}
