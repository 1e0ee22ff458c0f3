/*
 * Shared base for the two message selection strategies. It holds the items list, the selectable
 * flag, and the listeners and activity provider that callers inject through setters before
 * binding. Subclasses decide how clicks, long clicks and view holder setup behave, while the base
 * supplies the shareability test both use.
 */
package ui.selection;

import message.ChatMessage;

import chat.viewholder.BaseViewHolder;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public abstract class BaseSelectionAdapter {

    protected SelectionStateListener itemListener;
    protected SelectionListener selectionListener;
    protected ArrayList items;
    protected boolean selectable;
    protected ActivityProvider activityProvider;

    /**
     * A null items list is replaced with a new empty list, so subclasses can call methods on items
     * without a null check.
     */
    BaseSelectionAdapter(ArrayList items, boolean selectable) {
        this.selectable = selectable;
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList();
        }

    }

    public abstract void bind(int position, BaseViewHolder messageViewHolder, ChatMessage m);

    public SelectionListener getSelectionListener() {
        return selectionListener;
    }

    public abstract boolean isSelectionActive();

    public abstract ArrayList getItems();

    public abstract View.OnClickListener createClickListener(int position, BaseViewHolder messageViewHolder, ChatMessage m);

    public abstract View.OnLongClickListener createLongClickListener(int position, BaseViewHolder messageViewHolder, ChatMessage m);

    /**
     * True only for a non-null message that has a non-empty content type and a non-empty file path
     * not containing "VOICE"; messages without a file path fail.
     */
    protected boolean isShareable(ChatMessage message) {
        return message != null && !TextUtils.isEmpty(message.getContentType()) && !TextUtils.isEmpty(message.getFilePath()) && !message.getFilePath().contains("VOICE");
    }

    public abstract boolean isInSelectionMode();

    public abstract void setupViewHolder(RecyclerView.ViewHolder holder);

    public abstract void restoreSelection();

    public void setActivityProvider(ActivityProvider activityProvider) {
        this.activityProvider = activityProvider;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setItemListener(SelectionStateListener itemListener) {
        this.itemListener = itemListener;
    }


}
