/*
 * Renders a chat message whose text is JSON as structured content inside this row, and shows an
 * error placeholder when that fails. showFileMenu builds a fresh ChatWidgetFacade presenter,
 * routes its logs through logWithLevel and lets it handle the JSON. A TRUE result hides the row;
 * otherwise the presenter is attached to structuredContainer and either sends the JSON on a first
 * render or only updates visibility. This holder is passed to the presenter, and its ViewListener
 * methods load images, react to the end of rendering and move focus. onDetach empties the
 * container, so the next bind renders anew.
 */
package app.drarario;

import logging.Logger;

import res.Colors;
import res.Dimens;
import res.Drawables;
import res.Ids;
import res.LayoutIds;
import res.Strings;

import images.ImageLoader;

import imaging.ImageLoadCallback;

import ams.dialogs.ChatMessage;

import app.text.links.LinkTextUtils;
import app.text.links2.SpanClickMovementMethod;
import app.ui.style.ViewStyles;

import listener.ActionCallback;
import listener.ActionListener;

import errors.ErrorCode;

import logging.LogLevel;

import messaging.core.AppContainer;

import telemetry.Telemetry;

import structured.view.ViewListener;

import ui.chat.widget.ChatWidgetFacade;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import org.json.JSONObject;

public class StructuredContentViewHolder extends BaseAgentViewHolder implements ViewListener {
    /**
     * Passed in at construction and used only to look up authentication parameters and tag image
     * error reports in loadImage.
     */
    private String brandId;
    private ConstraintLayout structuredContainer;
    private ConstraintLayout contentContainer;
    private ChatWidgetFacade presenter;
    /**
     * Set on every showFileMenu call from whether an ActionCallback was given. When true,
     * onMessageBound and focusAfterDelay target the first rendered child instead of the row.
     */
    private boolean useChildViews;

    public StructuredContentViewHolder(View itemView, String brandId) {
        super(itemView);

        structuredContainer = itemView.findViewById(Ids.structuredContentLayout);
        contentContainer = itemView.findViewById(Ids.contentLayout);
        this.brandId = brandId;
    }

    private void addPlaceholderView() {
        // Inflated with attachToRoot false so the view can be configured before addView puts it in
        // the container.
        TextView view = (TextView) LayoutInflater
                .from(structuredContainer.getContext())
                .inflate(LayoutIds.structuredContentPlaceholder, structuredContainer, false);

        view.setText(Strings.structuredContentError);
        // The container's description is what onMessageBound later reads, so the error text
        // becomes part of the spoken label.
        structuredContainer.setContentDescription(view.getContext().getString(Strings.structuredContentError));
        structuredContainer.addView(view);
        view.setBackground(ContextCompat.getDrawable(itemView.getContext(), Drawables.placeholderBackground));
    }

    private int getHorizontalMargins() {
        // Returns the avatar's width plus its left and right margins, for example 40 + 8 + 4 = 52
        // pixels. The avatar's layout params must be ConstraintLayout params or the cast throws.
        return this.avatarView.getLayoutParams().width
                + ((ConstraintLayout.LayoutParams)this.avatarView.getLayoutParams()).rightMargin
                + ((ConstraintLayout.LayoutParams)this.avatarView.getLayoutParams()).leftMargin;
    }

    private void moveFocusToLast(View view) {
        // Requests accessibility focus on the given view, then logs whether the row itself holds
        // accessibility focus.
        view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
        Logger.appLog.debug("AmsAgentStructuredContentViewHolder",
                "moveFocusToLast. isFocused = " + itemView.isAccessibilityFocused());
    }

    private static void logWithLevel(LogLevel level, String message){
        // Maps the presenter's log level onto the app logger. Only ERROR adds an error code, and
        // any level not listed here is logged as debug.
        switch (level) {
            case ERROR:
                Logger.appLog.error("AmsAgentStructuredContentViewHolder",
                        ErrorCode.ERR_0000015C, message);
                break;
            case INFO:
                Logger.appLog.info("AmsAgentStructuredContentViewHolder", message);
                break;
            case VERBOSE:
                Logger.appLog.verbose("AmsAgentStructuredContentViewHolder", message);
                break;
            case WARNING:
                Logger.appLog.warning("AmsAgentStructuredContentViewHolder", message);
                break;
            default:
                Logger.appLog.debug("AmsAgentStructuredContentViewHolder", message);
                break;
        }
    }

    private void updateLinkVisibility(boolean visible) {
        // The time label shows only when the content is visible and the base class also wants the
        // time shown; in every other case it is GONE.
        int visibility = visible && isTimeVisible() ? View.VISIBLE : View.GONE;
        timeView.setVisibility(visibility);
    }

    private void registerLogger(){
        // Must run after the presenter is created, since it registers on that presenter instance.
        presenter.logStructuredContent((level, message) -> logWithLevel(level, message));
    }

    @Override
    public void onMessageBound() {
        String authorLabel = itemView.getContext().getString(Strings.agentMessageLabel);
        CharSequence contentDesc = structuredContainer.getContentDescription();

        // A null content description becomes an empty builder, so the label below still gets its
        // author and name parts.
        StringBuilder descriptionBuilder = new StringBuilder(contentDesc == null ? "" : contentDesc);

        if(useChildViews){
            // set Accessibility properties to the SC content, both items
            // (recycler view item, and SC content)

            View child = structuredContainer.getChildAt(0);
            if (child != null) {
                // The description moves to the first rendered child, and both the row and the
                // container are dropped from accessibility, so a screen reader stops only on the
                // child. With no child, nothing changes.
                child.setContentDescription(descriptionBuilder.toString());
                ViewCompat.setImportantForAccessibility(itemView, View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                ViewCompat.setImportantForAccessibility(structuredContainer, View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
        }else {

            // The two inserts at index 0 run in reverse order, so the author label comes first.
            // Author L, sender S, description D and display name N give "L S D, N".
            descriptionBuilder.insert(0, getSenderNameOrEmpty() + " ");
            descriptionBuilder.insert(0, authorLabel + " ");

            descriptionBuilder.append(", ");

            descriptionBuilder.append(buildDisplayName());

            setAccessibilityLabel(descriptionBuilder.toString());
        }
    }

    @Override
    public void registerAccessibility() {
        // Unlike the base version, only the bubble's stroke and background are styled; text and
        // link colors are left as they are.
        ViewStyles.setGradientStroke(messageView, Colors.bubbleStrokeColor, Dimens.bubbleStrokeWidth);
        ViewStyles.setGradientBackground(messageView, Colors.bubbleBackgroundColor);
    }

    /**
     * Loads an image of the structured content and reports failures.
     */
    @Override
    public void loadImage(ImageView imageView, String imageUrl) {
        ImageLoader
                .with(imageView.getContext())
                .load(imageUrl)
                .placeholder(Drawables.imagePlaceholder)
                .into(imageView, new ImageLoadCallback() {
                    @Override
                    public void onImageLoadStart() {
                        // Do nothing
                    }

                    @Override
                    public void onImageLoadError(Exception exception) {
                        // Errors are reported to telemetry only when authentication parameters
                        // exist for this brand; otherwise only a debug line is logged. A null
                        // exception is reported with an empty message.
                        if (AppContainer.getInstance().getMessagingController().accountsController.getAuthenticationParams(brandId) != null) {
                            Telemetry.ImageErrorReporter.instance.reportImageError(brandId, imageUrl, exception != null ?
                                    exception.getMessage() : "");
                        } else {
                            Logger.appLog.debug("AmsAgentStructuredContentViewHolder", "getLPAuthenticationParams: getLPAuthenticationParams returns null for brand with id: " + brandId);
                        }
                    }
                });
    }

    @Override
    public void onStart() {
        // Do nothing.
    }

    @Override
    public void onProgress(int childrenMessageCount, float progress, int totalViewCount) {
        // Not implemented.
    }

    public void setContentVisible(boolean visible) {
        // Content, time label and row visibility all follow the same flag, and the time label also
        // depends on isTimeVisible.
        contentContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        updateLinkVisibility(visible);
        itemView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // A list lays out a gone row at its height: the height goes too.
        itemView.getLayoutParams().height = visible ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
    }

    public void showFileMenu(ChatMessage message, ActionListener actions,
                             ActionCallback listener, boolean isOnline, boolean activeChat) {
        // Indents the time label by the avatar's total width, so it lines up past the avatar
        // column.
        this.timeView.setPadding(getHorizontalMargins(), 0, 0, 0);

        try {
            // Load the message as a structured content message
            presenter = new ChatWidgetFacade(itemView.getContext(), actions, listener,
                    this);

            // A new presenter is created on each call, so its logger must be registered again
            // before it handles any JSON.
            registerLogger();

            CharSequence content = message.getText();
            // Any failure from here on, including a null text or JSON that does not parse, goes to
            // the catch block, which shows the placeholder.
            JSONObject json = new JSONObject(content.toString());

            // Recomputed on every bind, so a recycled row does not keep the previous message's
            // choice.
            useChildViews = (listener != null);

            Boolean addedSuccessfully = presenter.handleJson(json);

            // Only Boolean.TRUE hides the row; FALSE or a null result both take the render path.
            if (Boolean.TRUE.equals(addedSuccessfully)) {
                setContentVisible(false);
            } else {
                // A row recycled from a hidden message shows again.
                setContentVisible(true);
                presenter.attachLayout(this.structuredContainer);

                // onDetach removes all child views, so a freshly bound row always has zero
                // children and sends the JSON again.
                if (structuredContainer.getChildCount() == 0) {
                    // This is the first render, send the SC to the presenter.
                    presenter.sendJson(json, isOnline, activeChat);
                } else {
                    // The view already exists, so only its visibility is updated
                    presenter.setVisibility(isOnline, activeChat);
                }
                // Runs after the JSON has been sent or its visibility updated, so the content
                // description and first child it reads are current.
                onMessageBound();
            }
        } catch (Exception e) {
            // Loading the structured content failed.
            Logger.appLog.error("AmsAgentStructuredContentViewHolder",
                    ErrorCode.ERR_0000015D,
                    "Failed to load Structure Content: ", e);
            // The row is made visible first because a recycled row may have been hidden by an
            // earlier TRUE result.
            setContentVisible(true);
            addPlaceholderView();
        }
    }

    @Override
    public void bindMessageText(String message) {
        // Unlike the base version, this leaves the auto-link mask, the isAccessibilityEnabled flag
        // and the text size untouched.
        messageView.setLinksClickable(true);

        //Set custom span click listener to handle selection mode click events.
        SpanClickMovementMethod movementMethod = new SpanClickMovementMethod(this.actionHandler, linkListener);
        messageView.setMovementMethod(movementMethod);

        setMessageText(message);

        if (LinkTextUtils.viewHasUrlSpans(messageView)) {
            messageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        } else {
            messageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    @Override
    public void onFinish() {
        // Hide the label and the avatar
        timeView.setVisibility(View.INVISIBLE);
        // INVISIBLE rather than GONE keeps the space of the label and the avatar, so the layout
        // does not shift.
        avatarView.setVisibility(View.INVISIBLE);
    }

    /**
     * Moves the accessibility focus to the structured content after a delay,
     * or falls back to the default behaviour.
     * @param delay     delay in milliseconds.
     */
    @Override
    public void focusAfterDelay(long delay) {
        if(useChildViews){
            View messageChild = structuredContainer.getChildAt(0);
            if(messageChild != null){
                // The focus request is posted on the child, so it runs after the delay; without a
                // child, no focus move is scheduled.
                messageChild.postDelayed(() -> moveFocusToLast(messageChild),delay);
            }
        }else {
            super.focusAfterDelay(delay);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removing the rendered views lets the next showFileMenu see an empty container and render
        // from scratch.
        structuredContainer.removeAllViews();
    }
}
