package chat.bot.holder;

import res.Colors;
import res.Dimens;
import res.Drawables;
import res.Ids;
import res.LayoutIds;
import res.Strings;

import ams.dialogs.MessageWrapper;

import images.ImageClient;
import images.ImageLoader;

import ui.chat.widget.ChatWidgetFacade;

import app.quabeto.Logger;

import app.chat.row.FileRowMenuView;

import app.text.links.LinkTextUtils;

import app.text.links2.SpanClickMovementMethod;

import app.ui.style.ViewStyles;

import errors.ErrorCode;

import messaging.core.AppContainer;

import auth.AuthenticationParams;

import structured.view.ViewListener;

import logging.LogLevel;

import theming.CoreTheme;
import theming.ExtraTheme;

import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.Y_2;

import monitoring.Monitoring;

import org.json.JSONObject;

/**
 * Renders bot structured content through ChatWidgetFacade into contentContainer. Any failure while
 * rendering falls back to an error text.
 */
public class BotStructuredContentViewHolder extends BotBaseViewHolder implements ViewListener, FileRowMenuView  {

    private boolean hasStructuredContent;
    private ChatWidgetFacade renderer;
    private ConstraintLayout contentContainer;
    private ConstraintLayout previewContainer;
    private String brandId;

    public BotStructuredContentViewHolder(View itemView, String brandId) {
        super(itemView);
        contentContainer = itemView.findViewById(Ids.structured_content_container);
        previewContainer = itemView.findViewById(Ids.structured_content_layout);
        this.brandId = brandId;
    }

    /**
     * Appends without removing existing children; only clearContent empties the container.
     */
    private void addErrorView(){
        TextView textView = (TextView) LayoutInflater.from(contentContainer.getContext())
                .inflate(LayoutIds.structured_content_error_text, contentContainer, false);
        textView.setText(Strings.structured_content_error);
        contentContainer.setContentDescription(textView.getContext().getString(Strings.structured_content_error));
        contentContainer.addView(textView);
        textView.setBackground(itemView
                .getResources()
                .getDrawable(Drawables.structured_content_error_background));
    }

    /**
     * Bubble width plus both horizontal margins, for example 600 + 16 + 24 = 640. This requires
     * ConstraintLayout params and a fixed pixel width, because MATCH_PARENT and WRAP_CONTENT are
     * negative constants.
     */
    private int getContentWidth() {
        return bubbleView.getLayoutParams().width +
                ((ConstraintLayout.LayoutParams) bubbleView.getLayoutParams()).rightMargin +
                ((ConstraintLayout.LayoutParams) bubbleView.getLayoutParams()).leftMargin;
    }

    private void moveFocusToLast(View nextToFocus){
        nextToFocus.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
        Logger.appLog.debug("AmsBotStructuredContentViewHolder", "moveFocusToLast. isFocused = " + itemView.isAccessibilityFocused());
    }

    /**
     * Only ERROR carries an error code. Levels not listed go to debug.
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
        // The footer shows only when requested and there is footer content to show.
        int visibility = visible && hasFooterContent() ? View.VISIBLE : View.GONE;
        footerView.setVisibility(visibility);
    }

    private void setupLogger(){
        renderer.logStructuredContent((severity, text) -> logStructured(severity, text));
    }

    @Override
    public void updateAccessibility() {
        String botName = itemView.getContext().getString(Strings.accessibility_bot);
        CharSequence contentDescription = contentContainer.getContentDescription();
        // The StringBuilder constructor cannot take null, so a missing description becomes "".
        StringBuilder builder = new StringBuilder(contentDescription == null ? "" : contentDescription);
        if(hasStructuredContent) {
            // the first rendered child carries the description instead of the row
            View topLeftView = contentContainer.getChildAt(0);
            if (topLeftView != null) {
                topLeftView.setContentDescription(builder.toString());
                Y_2.y0(itemView, 2);
                Y_2.y0(contentContainer, 2);
            }
        } else {
            // Both inserts go at index 0, so the bot label ends up before the sender name, for
            // example "Bot Agent <content>, 10:02".
            builder
                    .insert(0, getSenderName() + " ")
                    .insert(0, botName + " ");
            announceText(builder.append(", ").append(getTimestamp()).toString());
        }
    }

    @Override
    public void setupTextStyle() {
        ViewStyles.setGradientStroke(messageTextView, Colors.bot_bubble_stroke, Dimens.bot_bubble_stroke_width);
        ViewStyles.setGradientBackground(messageTextView, Colors.bot_bubble_background);
    }

    @Override
    public void loadImage(ImageView imageView, String url) {
        ImageLoader.with(imageView.getContext())
                .l(url)
                .e(Drawables.file_default)
                .k(imageView, new Ta.e_2() {
                    @Override
                    public void a() {
                        //do nothing
                    }

                    @Override
                    public void b(Exception e) {
                        // A failure is reported only when authentication params exist for this
                        // row's brand. A null exception is reported with an empty message.
                        AuthenticationParams brand = AppContainer.getInstance().getController().accounts.getAuthenticationParams(getBrandId(BotStructuredContentViewHolder.this));
                        if (brand != null) {
                            Monitoring.ImageEvents.instance.reportLoadFailure(brand.getAuthKey(), ImageClient.getInstance().getClientId(), url,
                                    e != null ? e.getMessage() : "");
                        } else {
                            Logger.appLog.debug("AmsBotStructuredContentViewHolder", "getLPAuthenticationParams: " +
                                    "getLPAuthenticationParams returns null for brand with id: " + getBrandId(BotStructuredContentViewHolder.this));
                        }
                    }
                });
    }

    static String getBrandId(BotStructuredContentViewHolder holder) {
        return holder.brandId;
    }

    @Override
    public void onStart() {

    }

    public void setContentVisible(boolean isVisible) {
        previewContainer.setVisibility(isVisible? View.VISIBLE : View.GONE);
        updateFooterVisibility(isVisible);
        itemView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onProgress(int progress, float speedKbPerSecond, int remainingSeconds) {

    }

    @Override
    public void showFileMenu(MessageWrapper message, CoreTheme coreTheme, ExtraTheme extraTheme,
                             boolean hasHeader, boolean hasFooter) {

        // Shifts the footer content right by the bubble's full horizontal extent.
        footerView.setPadding(getContentWidth(), 0, 0, 0);
        try {
            // A new renderer is created on every call. Its logger is attached before any JSON is
            // handled, so those logs are routed here.
            renderer = new ChatWidgetFacade(itemView.getContext(), coreTheme, extraTheme, this);
            setupLogger();
            // Malformed content throws here and ends in the error view below.
            JSONObject jsonObject = new JSONObject(message.getMessage().getContent());
            // The accessibility and focus paths depend only on extraTheme being non-null, not on
            // the JSON.
            hasStructuredContent = extraTheme != null;
            if(renderer.handleJson(jsonObject)) {
                // Hides the preview, footer and whole row.
                setContentVisible(false);
            } else {
                renderer.attachLayout(contentContainer);
                // An empty container means a first render. If children remain from an earlier
                // bind, only header and footer visibility are updated.
                if(contentContainer.getChildCount() == 0) {
                    renderer.sendJson(jsonObject, hasHeader, hasFooter);
                } else {
                    renderer.setVisibility(hasHeader, hasFooter);
                }
                updateAccessibility();
            }
        } catch (Exception ex) {
            Logger.appLog.exception("AmsBotStructuredContentViewHolder", ErrorCode.ERR_0000015D, "Failed to load Structure Content: ", ex);
            addErrorView();
        }
    }

    @Override
    public void setMessageText2(String messageText) {
        if(messageTextView == null){
            return;
        }
        messageTextView.setLinksClickable(true);
        SpanClickMovementMethod movementMethod = new SpanClickMovementMethod(contentView, clickHandler);
        messageTextView.setMovementMethod(movementMethod);
        bindMessageText(messageText);

       // The text is reachable by accessibility only when it contains links.
       if(LinkTextUtils.viewHasUrlSpans(messageTextView)) {
           messageTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
       } else {
           messageTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
       }
    }

    @Override
    public void onFinish() {
        // INVISIBLE keeps the footer and bubble layout space.
        footerView.setVisibility(View.INVISIBLE);
        bubbleView.setVisibility(View.INVISIBLE);
    }


    @Override
    public void scheduleFocus(long delayMs) {
        if(hasStructuredContent) {
            View topLeftView = contentContainer.getChildAt(0);
            if(topLeftView != null) {
                // Focus is posted on the first rendered child itself. Without one, no focus is
                // scheduled.
                topLeftView.postDelayed(()->moveFocusToLast(topLeftView), delayMs);
            }
        } else {
            super.scheduleFocus(delayMs);
        }
    }

    @Override
    public void clearContent() {
        super.clearContent();
        // An emptied container makes the next showFileMenu send the JSON again instead of reusing
        // old views.
        contentContainer.removeAllViews();
    }
}
