package ui.conversation;

import android.view.View;

import app.chat.row.ChatRowView;

import chat.viewholder.BubbleViewHolder;

import ui.selection.BaseSelectionAdapter;

/**
 * The consumer's text row: the text with its links and the time, in the consumer's bubble. The
 * row's selection is installed on it by the adapter; the consumer's own name is not shown.
 */
class ConsumerViewHolder extends BubbleViewHolder implements ChatRowView {

    ConsumerViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onMessageBound() {
        setAccessibilityLabel(getMessageText() + ", " + getTimestampText());
    }

    @Override
    public void bindMessageText(String text) {
        setMessageText(text);
    }

    @Override
    public void setAvatarUrl(String avatarUrl) {
    }

    @Override
    public void setBehavior(BaseSelectionAdapter behavior) {
    }

    @Override
    public void setSenderName(String senderName) {
    }
}
