/*
 * Setters that binders call to fill a chat row's avatar, sender, selection behavior and text.
 */
package app.chat.row;

import ui.selection.BaseSelectionAdapter;

public interface ChatRowView {
   void setAvatarUrl(String avatarUrl);

   void setBehavior(BaseSelectionAdapter behavior);

   void setSenderName(String senderName);

   void bindMessageText(String text);
}
