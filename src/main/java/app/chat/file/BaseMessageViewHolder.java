package app.chat.file;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import ams.dialogs.ChatMessage;
import ams.dialogs.ChatMessage.ConsumerType;

import chat.viewholder.BaseViewHolder;

import messaging.core.AppContainer;

import res.Ids;
import res.Strings;

/**
 * The consumer's own file rows (file, voice, form submission): the message's caption, time and a
 * subtitle, which tells when the message failed to be sent. A row is bound from its message and
 * a bundle of the message's details.
 */
public abstract class BaseMessageViewHolder extends BaseViewHolder {

    public static final String EXTRA_SUBTITLE = "EXTRA_SUBTITLE";

    protected final TextView subtitleView;
    protected final View contentView;
    protected final ConsumerType consumerType;

    public BaseMessageViewHolder(View itemView, ConsumerType consumerType) {
        super(itemView);
        this.subtitleView = itemView.findViewById(Ids.file_subtitle);
        this.contentView = itemView.findViewById(Ids.file_content);
        this.consumerType = consumerType;
    }

    /**
     * Shows the message: its caption, time, and as subtitle the bundle's, or "not sent" for a
     * message that failed.
     */
    public void onBind(Bundle model, ChatMessage message) {
        messageView.setText(message.getText());
        messageView.setVisibility(TextUtils.isEmpty(message.getText()) ? View.GONE : View.VISIBLE);
        setTimestamp(message.getTimestamp());
        boolean failed = message.getMessageState() == ChatMessage.MessageState.ERROR;
        setSubtitle(failed ? itemView.getContext().getString(Strings.message_not_sent) : model.getString(EXTRA_SUBTITLE));
        // A tap on "not sent" sends the message again.
        subtitleView.setOnClickListener(failed ? v -> resend(message, consumerType) : null);
    }

    /**
     * Runs once the row is bound, to refresh what depends on all of it (descriptions).
     */
    public void onPostBind() {
        refreshDescription();
    }

    /**
     * Sets the spoken description of the row from what it shows.
     */
    public void refreshDescription() {
    }

    /**
     * Shows the state the bundle kept (the row is shown again).
     */
    public void restoreState(Bundle state, ChatMessage message) {
        onBind(state, message);
    }

    /**
     * Sends a failed message again (a file by its message's stored file); answers the string to
     * show when it can't be, or -1.
     */
    protected int resend(ChatMessage message, ConsumerType source) {
        return AppContainer.getInstance().getMessagingController().resendMessageDefault(message.getEventId(), message.getDialogId(), source, false);
    }

    /**
     * The row is recycled: what it started for its message stops.
     */
    public void recycle() {
        onReset();
        onRecycle();
    }

    /**
     * Clears what the row keeps of its message before it is recycled.
     */
    public void onReset() {
    }

    protected int getPreviewFlags(ChatMessage message, ConsumerType consumerType) {
        return 0;
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
    }

    public void requestFocusDelayed(long timeMillis) {
        focusAfterDelay(timeMillis);
    }

    protected String getTimestampText() {
        return timeView != null ? timeView.getText().toString() : "";
    }

    /**
     * The holder is about to show another message.
     */
    public void onRecycle() {
        release();
    }

    @Override
    public void bindViews() {
        if (timeView != null) {
            timeView.setText(formatTimestamp(timestamp));
        }
    }

    @Override
    public void onMessageBound() {
        onPostBind();
    }
}
