/*
 * Binds an agent text message containing links, speaking the link count in its accessibility text
 * and keeping the raw bound text for copying. A feature flag chooses whether copying uses that raw
 * text or the displayed text.
 */
package app.drarario;

import res.FeatureFlags;
import res.Plurals;
import res.Strings;

import app.text.links.LinkTextUtils;

import config.ConfigReader;

import android.view.View;
import android.widget.TextView;

public final class UrlMessageViewHolder extends BaseAgentViewHolder {
   private String textToCopy;

   public UrlMessageViewHolder(View itemView) {
      super(itemView);
      this.textToCopy = "";
   }

   @Override
   public void onMessageBound() {
      TextView mMessageTextView = this.messageView;
      // The count of URL texts in the view selects the plural form and fills it; with 2 links, 2
      // is passed as both quantity and argument.
      int urlsCount = LinkTextUtils.getViewUrlTexts(mMessageTextView).size();
      String agentSpoken = this.getViewContext().getResources().getString(Strings.lp_accessibility_agent);
      String linksSpoken = this.getViewContext().getResources().getQuantityString(Plurals.accessibility_links, urlsCount, new Object[]{urlsCount});
      TextView textView = this.messageView;
      CharSequence text = textView.getText();
      String displayName = this.buildDisplayName();
      textView.setContentDescription(text + ", " + linksSpoken + ", " + displayName);
      textView = this.messageView;
      String senderNameSpoken = this.getSenderNameOrEmpty();
      CharSequence spokenText = textView.getText();
      displayName = this.buildDisplayName();
      // The bubble label puts the agent label and sender name in front of the same text, link
      // count and display name set as the view's description.
      this.setAccessibilityLabel(agentSpoken + " " + senderNameSpoken + " : " + spokenText + ", " + linksSpoken + " " + displayName);
   }

   @Override
   public String getMessageText() {
      String result;
      if (ConfigReader.getBoolean(FeatureFlags.copy_displayed_text)) {
         result = super.getMessageText();
      } else {
         result = this.textToCopy;
      }

      return result;
   }

   @Override
   public void bindMessageText(String messageText) {
      String text = messageText;
      // A null message is kept as an empty string for copying, while the superclass still receives
      // the original value.
      if (messageText == null) {
         text = "";
      }

      this.textToCopy = text;
      super.bindMessageText(messageText);
   }
}
