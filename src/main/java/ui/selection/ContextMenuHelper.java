/*
 * Offers long-press context menus on chat message rows instead of multi-item selection. Binding
 * registers a context menu creator on the row's view. When Android builds the menu, the helper
 * inflates the message menu and shows share and delete for shareable file messages, or copy for
 * rows with no message, and routes each choice to the selection listener. Every selection-state
 * query reports inactive, and the item list is null.
 */
package ui.selection;

import res.Ids;
import res.Menus;

import message.ChatMessage;

import chat.viewholder.BaseViewHolder;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ContextMenuHelper extends BaseSelectionAdapter {

    public ContextMenuHelper(ArrayList items, boolean selectable) {
        super(items, selectable);
    }

    /**
     * Returning false leaves the long press unconsumed, so the view goes on to open its context
     * menu.
     */
    private static boolean onViewLongClick(View v) {
        return false;
    }

    private void bindContextMenu(BaseViewHolder messageViewHolder, ChatMessage message) {
        // The lambda captures this holder and message, so the menu reflects the data from the most
        // recent bind.
        messageViewHolder.itemView.setOnCreateContextMenuListener((contextMenu, view, contextMenuInfo) -> {
            createContextMenu(messageViewHolder, message, contextMenu, view, contextMenuInfo);
        });
    }

    /**
     * This handler and the two below return true even when no listener is set, marking the click
     * as handled.
     */
    private boolean onShareMenuClick(ChatMessage message, MenuItem menuItem) {
        if (selectionListener != null) {
            selectionListener.onFileShare(message.getFilePath(), SelectionListener.ShareAction.SHARE);
        }
        return true;
    }

    private boolean onDeleteMenuClick(ChatMessage message, MenuItem menuItem) {
        if (selectionListener != null) {
            selectionListener.onFileDelete(message.getFilePath());
        }
        return true;
    }

    private boolean onCopyMenuClick(String text, MenuItem menuItem) {
        if (selectionListener != null) {
            selectionListener.onTextSelected(text);
        }
        return true;
    }

    private void createContextMenu(BaseViewHolder messageViewHolder, ChatMessage message, ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        // Without an activity provider nothing is added to the context menu.
        if (activityProvider != null) {
            String messageText = null;
            // The row text is read when the menu is built, not when copy is chosen.
            messageText = messageViewHolder.getMessageText();
            Activity activity = activityProvider.getActivity();
            activity.getMenuInflater().inflate(Menus.messageContext, contextMenu);
            // A non-null message that is not shareable changes no item visibility, so the menu
            // keeps the visibility given by the inflated resource.
            if (message != null) {
                if (isShareable(message)) {
                    contextMenu.findItem(Ids.contextShareFile).setVisible(true);
                    contextMenu.findItem(Ids.contextShareFile).setOnMenuItemClickListener((item) -> {
                        return onShareMenuClick(message, item);
                    });

                    contextMenu.findItem(Ids.contextDeleteFile).setVisible(true);
                    contextMenu.findItem(Ids.contextDeleteFile).setOnMenuItemClickListener((item) -> {
                        return onDeleteMenuClick(message, item);
                    });
                    contextMenu.findItem(Ids.contextCopyText).setVisible(false);
                }
            } else {
                // Copied into an effectively final local so the lambda can capture it.
                String finalMessageText = messageText;
                contextMenu.findItem(Ids.contextCopyText).
                        setOnMenuItemClickListener((item) -> {
                            return onCopyMenuClick(finalMessageText, item);
                        });
                contextMenu.findItem(Ids.contextCopyText).setVisible(true);
                contextMenu.findItem(Ids.contextShareFile).setVisible(false);
                contextMenu.findItem(Ids.contextDeleteFile).setVisible(false);
            }
        }
    }

    @Override
    public void bind(int position, BaseViewHolder messageViewHolder, ChatMessage message) {
       bindContextMenu(messageViewHolder, message);
    }

    @Override
    public boolean isSelectionActive() {
        return false;
    }

    @Override
    public ArrayList getItems() {
        return null;
    }

    public View.OnClickListener createClickListener(int position, BaseViewHolder messageViewHolder, ChatMessage message) {
        return null;

    }

    public View.OnLongClickListener createLongClickListener(int position, BaseViewHolder messageViewHolder, ChatMessage message) {
        // Registers the context menu creator as a side effect of building the listener.
        bindContextMenu(messageViewHolder, message);
        return v -> {
            return onViewLongClick(v);
        };
    }
    @Override
    public boolean isInSelectionMode() {
        return false;
    }

    @Override
    public void setupViewHolder(RecyclerView.ViewHolder viewHolder) {

    }

    @Override
    public void restoreSelection() {

    }
}
