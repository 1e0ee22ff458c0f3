package chat.bot.holder;

import android.view.View;

import app.drarario.BaseAgentViewHolder;

/**
 * The bot's rows: the agent's row, with what the bot holders name their accessibility update and
 * their copied text.
 */
public abstract class BotBaseViewHolder extends BaseAgentViewHolder {

    public BotBaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void updateAccessibility();

    @Override
    public void onMessageBound() {
        updateAccessibility();
    }

    /**
     * The text shown in the bubble.
     */
    public String getTextToCopy() {
        return super.getMessageText();
    }

    @Override
    public String getMessageText() {
        return getTextToCopy();
    }
}
