/*
 * Chat row that can also open a file menu for a message row, anchor and action set.
 */
package app.chat.row;

import ams.dialogs.MessageRow;

import app.menu.FileMenuActions;
import app.menu.FileMenuAnchor;

public interface FileRowMenuView extends ChatRowView {
   void showFileMenu(MessageRow row, FileMenuAnchor anchor, FileMenuActions actions, boolean first, boolean second);
}
