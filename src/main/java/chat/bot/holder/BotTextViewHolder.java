/*
 * Binds a bot plain-text row: it builds spoken descriptions that include the number of links and
 * keeps the raw bound text for copying.
 */
package chat.bot.holder;

import res.FeatureFlags;
import res.Plurals;
import res.Strings;

import app.text.links.LinkTextUtils;

import config.ConfigReader;

import android.view.View;

public final class BotTextViewHolder extends BotBaseViewHolder {

    /**
     * The last text passed to bindMessageText, with null stored as "".
     */
    private String textToCopy = "";

    public BotTextViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void updateAccessibility() {
        // The link count picks the plural form, so 2 links gives the plural string with 2.
        int urlsCount = LinkTextUtils.getViewUrlTexts(messageView).size();
        String botName = getViewContext().getResources()
                .getString(Strings.accessibility_bot);
        String urlsText = getViewContext().getResources()
                .getQuantityString(Plurals.accessibility_links, urlsCount,
                        urlsCount);

        // The message view gets its own description, and the row label adds the bot name and
        // sender in front.
        messageView.setContentDescription(messageView.getText() + ", "
                + urlsText + ", " + buildDisplayName());

        setAccessibilityLabel(botName + " " + getSenderNameOrEmpty()
                + " : " + messageView.getText() + ", " + urlsText + " " + buildDisplayName());
    }

    @Override
    public String getTextToCopy() {
        // With copy_message_text off, the raw string last passed to bindMessageText is copied.
        if(ConfigReader.getBoolean(FeatureFlags.copy_message_text)) {
            return super.getTextToCopy();
        } else {
            return textToCopy;
        }
    }

    @Override
    public void bindMessageText(String messageText) {
        // Stored before the base binding, so copying still returns it even if that binding changes
        // the displayed text.
        textToCopy = messageText == null ? "" : messageText;
        super.bindMessageText(messageText);
    }
}
