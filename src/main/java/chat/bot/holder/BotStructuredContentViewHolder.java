/*
 * Renders a bot message whose text is a JSON structured-content payload, drawing it into
 * contentContainer through ChatWidgetFacade. showFileMenu is the entry point. It pads the time
 * footer, builds a new renderer with this holder as its ViewListener, and parses the message text.
 * It then either hides the whole row or shows it and fills or reuses the container; any exception
 * shows an inline error text instead. As the listener, the holder loads images with failure
 * reporting and hides the time and text on onFinish. When an ActionCallback is given, the first
 * rendered child carries the description and delayed focus; otherwise the row label does.
 */
package chat.bot.holder;

import res.Colors;
import res.Dimens;
import res.Drawables;
import res.Ids;
import res.LayoutIds;
import res.Strings;

import ams.dialogs.ChatMessage;

import images.ImageLoader;

import ui.chat.widget.ChatWidgetFacade;

import logging.Logger;

import app.text.links.LinkTextUtils;

import app.text.links2.SpanClickMovementMethod;

import app.ui.style.ViewStyles;

import errors.ErrorCode;

import messaging.core.AppContainer;

import structured.view.ViewListener;

import logging.LogLevel;

import listener.ActionCallback;
import listener.ActionListener;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.squareup.picasso.Callback;

import telemetry.Telemetry;

import org.json.JSONObject;

public class BotStructuredContentViewHolder extends BotBaseViewHolder implements ViewListener {

    /**
     * Set in showFileMenu from whether the ActionCallback is non-null; it chooses the
     * accessibility and focus strategy.
     */
    private boolean hasStructuredContent;
    /**
     * Replaced on every showFileMenu call and null before the first one; setupLogger needs it set.
     */
    private ChatWidgetFacade renderer;
    private ConstraintLayout contentContainer;
    private ConstraintLayout previewContainer;
    /**
     * Used by loadImage for the authentication lookup and image-error reports.
     */
    private String brandId;

    public BotStructuredContentViewHolder(View itemView, String brandId) {
        super(itemView);
        contentContainer = itemView.findViewById(Ids.structured_content_container);
        previewContainer = itemView.findViewById(Ids.structured_content_layout);
        this.brandId = brandId;
    }

    private void addErrorView(){
        TextView textView = (TextView) LayoutInflater.from(contentContainer.getContext())
                .inflate(LayoutIds.structured_content_error_text, contentContainer, false);
        textView.setText(Strings.structured_content_error);
        // The container's description becomes the error text, which updateAccessibility later
        // reads as the base description.
        contentContainer.setContentDescription(textView.getContext().getString(Strings.structured_content_error));
        contentContainer.addView(textView);
        textView.setBackground(itemView
                .getResources()
                .getDrawable(Drawables.structured_content_error_background));
    }

    /**
     * The sum of messageView's layout width and its side margins: width 600 with margins 16 and 24
     * gives 640. Its LayoutParams must be ConstraintLayout params, or the cast throws.
     */
    private int getContentWidth() {
        return messageView.getLayoutParams().width +
                ((ConstraintLayout.LayoutParams) messageView.getLayoutParams()).rightMargin +
                ((ConstraintLayout.LayoutParams) messageView.getLayoutParams()).leftMargin;
    }

    private void moveFocusToLast(View nextToFocus){
        nextToFocus.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
        Logger.appLog.debug("AmsBotStructuredContentViewHolder", "moveFocusToLast. isFocused = " + itemView.isAccessibilityFocused());
    }

    /**
     * Maps the renderer's severity onto the app logger; ERROR also carries an error code, and any
     * other level goes to debug.
     */
    private static void logStructured(LogLevel severity, String text) {
        switch (severity) {
            case VERBOSE:
                Logger.appLog.verbose("AmsBotStructuredContentViewHolder", text);
                break;
            case INFO:
                Logger.appLog.info("AmsBotStructuredContentViewHolder", text);
                break;
            case WARNING:
                Logger.appLog.warn("AmsBotStructuredContentViewHolder", text);
                break;
            case ERROR:
                Logger.appLog.error("AmsBotStructuredContentViewHolder", ErrorCode.ERR_0000015C, text);
                break;
            default:
                Logger.appLog.debug("AmsBotStructuredContentViewHolder", text);
        }
    }

    private void updateFooterVisibility(boolean visible){
        // The time shows only when the content is visible and isTimeVisible agrees.
        int visibility = visible && isTimeVisible() ? View.VISIBLE : View.GONE;
        timeView.setVisibility(visibility);
    }

    private void setupLogger(){
        // Must run after the renderer is created, so it is called right after construction in
        // showFileMenu.
        renderer.logStructuredContent((severity, text) -> logStructured(severity, text));
    }

    @Override
    public void updateAccessibility() {
        String botName = itemView.getContext().getString(Strings.accessibility_bot);
        CharSequence contentDescription = contentContainer.getContentDescription();
        // A missing container description starts the builder empty instead of throwing.
        StringBuilder builder = new StringBuilder(contentDescription == null ? "" : contentDescription);
        if(hasStructuredContent) {
            // the first rendered child carries the description instead of the row
            View topLeftView = contentContainer.getChildAt(0);
            if (topLeftView != null) {
                topLeftView.setContentDescription(builder.toString());
                // With the row and container marked not important, the first child's description
                // is announced instead of theirs; with no children nothing changes.
                ViewCompat.setImportantForAccessibility(itemView, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
                ViewCompat.setImportantForAccessibility(contentContainer, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
        } else {
            // Each insert goes in front, so bot "Bot", sender "Agent" and description "Menu" give
            // "Bot Agent Menu, <display name>".
            builder
                    .insert(0, getSenderNameOrEmpty() + " ")
                    .insert(0, botName + " ");
            setAccessibilityLabel(builder.append(", ").append(buildDisplayName()).toString());
        }
    }

    @Override
    public void registerAccessibility() {
        // Only styles messageView with the bot bubble's stroke and background.
        ViewStyles.setGradientStroke(messageView, Colors.bot_bubble_stroke, Dimens.bot_bubble_stroke_width);
        ViewStyles.setGradientBackground(messageView, Colors.bot_bubble_background);
    }

    @Override
    public void loadImage(ImageView imageView, String url) {
        ImageLoader.with(imageView.getContext())
                .load(url)
                .error(Drawables.file_default)
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        //do nothing
                    }

                    @Override
                    public void onError(Exception e) {
                        // A failed load is reported only when authentication parameters exist for
                        // this brand; otherwise it is only logged. A null exception is reported
                        // with an empty message.
                        if (AppContainer.getInstance().getMessagingController().accountsController.getAuthenticationParams(getBrandId(BotStructuredContentViewHolder.this)) != null) {
                            Telemetry.ImageErrorReporter.instance.reportImageError(getBrandId(BotStructuredContentViewHolder.this), url,
                                    e != null ? e.getMessage() : "");
                        } else {
                            Logger.appLog.debug("AmsBotStructuredContentViewHolder", "getLPAuthenticationParams: " +
                                    "getLPAuthenticationParams returns null for brand with id: " + getBrandId(BotStructuredContentViewHolder.this));
                        }
                    }
                });
    }

    /**
     * Static accessor that the anonymous Callback uses to reach brandId.
     */
    static String getBrandId(BotStructuredContentViewHolder holder) {
        return holder.brandId;
    }

    @Override
    public void onStart() {

    }

    /**
     * The preview container, the time footer and the row itself are toggled together.
     */
    public void setContentVisible(boolean isVisible) {
        previewContainer.setVisibility(isVisible? View.VISIBLE : View.GONE);
        updateFooterVisibility(isVisible);
        itemView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        // A list lays out a gone row at its height: the height goes too.
        itemView.getLayoutParams().height = isVisible ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
    }

    @Override
    public void onProgress(int progress, float speedKbPerSecond, int remainingSeconds) {

    }

    public void showFileMenu(ChatMessage message, ActionListener coreTheme, ActionCallback extraTheme,
                             boolean hasHeader, boolean hasFooter) {

        // The time text is pushed right by a left padding equal to the bubble's width plus its
        // margins.
        timeView.setPadding(getContentWidth(), 0, 0, 0);
        try {
            renderer = new ChatWidgetFacade(itemView.getContext(), coreTheme, extraTheme, this);
            setupLogger();
            // The message text must be a JSON object; anything else throws and falls through to
            // the error view.
            JSONObject jsonObject = new JSONObject(message.getText());
            hasStructuredContent = extraTheme != null;
            // A true result hides the row completely, height included.
            if(renderer.handleJson(jsonObject)) {
                setContentVisible(false);
            } else {
                // A row recycled from a hidden message shows again.
                setContentVisible(true);
                renderer.attachLayout(contentContainer);
                // An empty container gets a full render from sendJson; a container that still
                // holds a render only has its header and footer visibility updated.
                if(contentContainer.getChildCount() == 0) {
                    renderer.sendJson(jsonObject, hasHeader, hasFooter);
                } else {
                    renderer.setVisibility(hasHeader, hasFooter);
                }
                updateAccessibility();
            }
        } catch (Exception ex) {
            Logger.appLog.exception("AmsBotStructuredContentViewHolder", ErrorCode.ERR_0000015D, "Failed to load Structure Content: ", ex);
            // Any failure, including renderer construction, shows the row with an error text view
            // added to the container.
            setContentVisible(true);
            addErrorView();
        }
    }

    @Override
    public void bindMessageText(String messageText) {
        // Without a message view there is nothing to bind.
        if(messageView == null){
            return;
        }
        messageView.setLinksClickable(true);
        SpanClickMovementMethod movementMethod = new SpanClickMovementMethod(actionHandler, linkListener);
        messageView.setMovementMethod(movementMethod);
        setMessageText(messageText);

       // The text view joins the accessibility tree only when it holds URL spans, so its links
       // stay reachable.
       if(LinkTextUtils.viewHasUrlSpans(messageView)) {
           messageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
       } else {
           messageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
       }
    }

    @Override
    public void onFinish() {
        // INVISIBLE hides the time and text but keeps their space.
        timeView.setVisibility(View.INVISIBLE);
        messageView.setVisibility(View.INVISIBLE);
    }


    @Override
    public void focusAfterDelay(long delayMs) {
        // The structured case focuses the first rendered child after the delay; otherwise the base
        // behaviour applies.
        if(hasStructuredContent) {
            View topLeftView = contentContainer.getChildAt(0);
            if(topLeftView != null) {
                topLeftView.postDelayed(()->moveFocusToLast(topLeftView), delayMs);
            }
        } else {
            super.focusAfterDelay(delayMs);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Emptying the container makes the next showFileMenu render afresh through sendJson.
        contentContainer.removeAllViews();
    }
}
