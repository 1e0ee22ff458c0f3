/*
 * Binds a chat message row that shows a sender avatar beside a text bubble, makes link spans
 * clickable and readable by screen readers, and routes clicks to a selection adapter. setBehavior
 * supplies the BaseSelectionAdapter that the click handlers and the link movement method use.
 * bindMessageText sets the text and the isAccessibilityEnabled flag, and onMessageBound reads that
 * flag to build labels, so the text must be bound first. onAttach reapplies the colors each time
 * the row is attached.
 */
package app.drarario;

import res.Colors;
import res.Dimens;
import res.Drawables;
import res.FeatureFlags;
import res.Ids;
import res.Strings;

import linkutils.LinkTypeDetector;

import transforms.CircleCropTransform;

import images.ImageLoader;

import app.chat.row.BaseChatRowViewHolder;
import app.chat.row.ChatRowView;
import app.text.links.LinkTextUtils;
import app.text.links2.SpanClickMovementMethod;
import app.ui.style.ViewStyles;

import ams.dialogs.ChatMessage;

import config.ConfigReader;

import ui.selection.BaseSelectionAdapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

public class BaseAgentViewHolder extends BaseChatRowViewHolder implements ChatRowView {
    protected ImageView avatarView;
    protected BaseSelectionAdapter actionHandler;
    /**
     * True only while the text last bound through bindMessageText has URL spans; onMessageBound
     * uses it to decide whether the link label is spoken.
     */
    protected boolean isAccessibilityEnabled;

    public BaseAgentViewHolder(View itemView) {
        super(itemView);

        avatarView = itemView.findViewById(Ids.agentAvatar);
        avatarView.setImageResource(Drawables.defaultAvatar);

        setupClickListeners();
    }

    private void onContainerClick(View v) {
        performSecondaryAction();
    }

    private boolean onContainerLongClick(View v) {
        // Clears the selection state first, then returns whether the adapter's long-click listener
        // consumed the event, which is false when no adapter is set.
        clearSelection();
        return performPrimaryAction();
    }

    private void loadAvatar(final String profileAvatar) {
        if (TextUtils.isEmpty(profileAvatar)) {
            avatarView.setImageResource(Drawables.defaultAvatar);
            // With no URL, the default avatar is tinted with MULTIPLY, so its colors are
            // multiplied by the tint color.
            avatarView.setColorFilter(ContextCompat.getColor(itemView.getContext(), Colors.avatarTint), PorterDuff.Mode.MULTIPLY);
        } else {
            // Removes a tint left from an earlier bind with an empty URL, so it does not darken
            // the photo; the default avatar shows until the circle-cropped image arrives.
            avatarView.setColorFilter(null);
            avatarView.setImageResource(Drawables.defaultAvatar);
            ImageLoader.with(avatarView.getContext())
                    .load(profileAvatar)
                    .transform(new CircleCropTransform())
                    .into(avatarView);
        }
    }

    @Override
    public void onMessageBound() {
        Context context = getViewContext();
        String authorLabel, urlLabel;

        if (context == null) return;

        authorLabel = context.getResources().getString(Strings.agentMessageLabel);
        // isAccessibilityEnabled is set by bindMessageText, so text must be set before this runs
        // for the link label to match the current message.
        if (this.isAccessibilityEnabled) {
            urlLabel = context.getResources().getString(Strings.linkLabel);
            // Only for messages with links, the bubble's own description gets the text, the link
            // label and the display name.
            messageView.setContentDescription(getMessageText() + ", " +
                    urlLabel + ", " + buildDisplayName());
        } else {
            urlLabel = "";
        }

        // Example with links: author label A, sender S, text T, link label L and display name N
        // give "A S: T, L, N"; without links L is an empty string.
        setAccessibilityLabel(authorLabel + " " + getSenderNameOrEmpty() + ": " +
                messageView.getText().toString() + ", " + urlLabel + ", " + buildDisplayName());
    }

    /**
     * Applies the configured stroke, background and text colors to the message views.
     */
    public void registerAccessibility() {
        ViewStyles.setGradientStroke(messageView, Colors.bubbleStrokeColor, Dimens.bubbleStrokeWidth);
        ViewStyles.setGradientBackground(messageView, Colors.bubbleBackgroundColor);
        ViewStyles.setTextColor(messageView, Colors.messageTextColor);
        ViewStyles.setTextColor(timeView, Colors.labelTextColor);
        ViewStyles.setLinkTextColor(messageView, Colors.messageLinkTextColor);
    }

    /**
     * Handle a long click.
     *
     * @return True if the event was consumed.
     */
    public boolean performPrimaryAction() {
        final BaseSelectionAdapter actionHandler = this.actionHandler;
        // Returns false without touching the view when no adapter is set; otherwise the adapter
        // builds a listener for this row's current adapter position.
        return actionHandler != null && performLongClick(
                actionHandler.createLongClickListener(getBindingAdapterPosition(), this, null)
        );
    }

    /**
     * Handles a click while in selection mode.
     */
    protected void performSecondaryAction() {
        BaseSelectionAdapter local = this.actionHandler;
        // Outside selection mode, a plain click on the bubble does nothing here; span clicks go
        // through the movement method set in bindMessageText.
        if (local != null && local.isInSelectionMode()) {
            performClick(local.createClickListener(getBindingAdapterPosition(), this, null));
        }
    }

    protected void setupClickListeners() {
        // A layout without a message view gets no click or long-click handling.
        if (messageView == null) {
            return;
        }

        setMessageClickListener(this::onContainerClick);

        setMessageLongClickListener(this::onContainerLongClick);
    }

    public void showPlaceholderAvatar() {
        avatarView.setImageResource(Drawables.avatarPlaceholder);
    }

    /**
     * Set behavior for the row to handle custom actions
     */
    @Override
    public void setBehavior(BaseSelectionAdapter actionHandler) {
        this.actionHandler = actionHandler;
    }

    @Override
    public void bindFromBundle(Bundle bundle, ChatMessage messageEventListener) {
        super.bindFromBundle(bundle, messageEventListener);
        // Load Avatar Image if available
        String avatar = bundle.getString("EXTRA_PROFILE_AVATAR", null);
        if (avatar != null) {
            // setAvatarUrl loads the avatar here, so a bundle without the avatar key keeps
            // whatever avatar the row already shows.
            setAvatarUrl(avatar);
        }
    }

    @Override
    protected int getLinkColor() {
        return ContextCompat.getColor(getViewContext(), Colors.linkColor);
    }

    @Override
    public void bindMessageText(String message) {
        // Clearing the auto-link mask before the text is set stops TextView from linkifying by
        // itself, so links come only from the spans in the bound text.
        messageView.setAutoLinkMask(0);
        messageView.setLinksClickable(true);
        SpanClickMovementMethod movementMethod = new SpanClickMovementMethod(this.actionHandler, linkListener);
        messageView.setMovementMethod(movementMethod);

        setMessageText(message);

        // Both branches set the flag and the importance, so a recycled row that had links is reset
        // when the new text has none.
        if (LinkTextUtils.viewHasUrlSpans(messageView)) {
            ViewCompat.enableAccessibleClickableSpanSupport(messageView);
            isAccessibilityEnabled = true;
            messageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        } else {
            isAccessibilityEnabled = false;
            messageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }

        // When the flag is off, the view keeps whatever text size it already had.
        if (ConfigReader.isEnabled(FeatureFlags.scaleMessageTextSize)) {
            int type = LinkTypeDetector.detect(message);
            float factor;
            // Detector results 1 and 2 each pick their own dimension; any other value uses the
            // regular message size.
            switch (type) {
                case 1:
                    factor = messageView.getContext().getResources().getDimension(Dimens.typeOneMessageTextSize);
                    break;

                case 2:
                    factor = messageView.getContext().getResources().getDimension(Dimens.typeTwoMessageTextSize);
                    break;

                default:
                    factor = messageView.getContext().getResources().getDimension(Dimens.messageTextSize);

            }

            // getDimension returns pixels as a float, and the cast drops the fraction (15.75
            // becomes 15), which is then applied in pixel units.
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) factor);
        }
    }

    @Override
    public void setAvatarUrl(String profileAvatar) {
        loadAvatar(profileAvatar);
    }

    @Override
    public void onAttach() {
        super.onAttach();
        registerAccessibility();
    }
}
