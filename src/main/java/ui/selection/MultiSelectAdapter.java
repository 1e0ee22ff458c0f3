/*
 * Runs multi-item selection over chat message rows using an Android action mode. A long press
 * outside selection mode starts the mode and selects that row, and later taps toggle rows. Each
 * change records the row's file or text in selectedData and its position in items, then updates
 * which action menu items are visible. Emptying the selection, sharing text or dismissing the mode
 * finishes the action mode, and onDestroyActionMode clears both records and notifies the state
 * listener. Rows whose message is present but not shareable cannot be selected.
 */
package ui.selection;

import res.Ids;
import res.Menus;

import message.ChatMessage;

import logging.Logger;

import chat.viewholder.BaseViewHolder;

import android.app.Activity;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

public class MultiSelectAdapter extends BaseSelectionAdapter implements ActionMode.Callback, MenuItem.OnMenuItemClickListener {

    private final static String TAG = "i";

    /**
     * Set in onCreateActionMode and set back to null in onDestroyActionMode.
     */
    private ActionMode actionMode;
    private MenuItem shareMenuItem, moreMenuItem;
    /**
     * Maps a row position to a File for shareable messages, or to the row text otherwise; it is
     * kept in step with the positions held in items.
     */
    private SparseArray selectedData = new SparseArray();
    /**
     * Set before the action mode starts so that onCreateActionMode, which checks it, accepts the
     * start.
     */
    private boolean selectionActive = false;

    public MultiSelectAdapter(ArrayList items, boolean selectable) {
        super(items, selectable);
    }

    private boolean onBindClick(int position, BaseViewHolder holder, ChatMessage message, View v) {
        return selectItem(position, holder, message);
    }

    private void toggleSelection(int position, BaseViewHolder messageViewHolder, ChatMessage message) {
        if (isInSelectionMode()) {
            // Null messages pass this check and are toggled using the row text.
            if (message != null && !isShareable(message)) {
                return;
            }
            messageViewHolder.itemView.setSelected(!messageViewHolder.itemView.isSelected());
            updateSelection(position, messageViewHolder, message);
        }
    }

    /**
     * Only starts a selection; once the mode is on, a long press returns false and leaves the row
     * unchanged.
     */
    private boolean selectItem(int position, BaseViewHolder messageViewHolder, ChatMessage message) {
        if (!isInSelectionMode()) {
            if (message != null && !isShareable(message)) {
                return false;
            }
            setSelectionMode(true);
            messageViewHolder.itemView.setSelected(true);
            updateSelection(position, messageViewHolder, message);
            return true;
        }
        return false;
    }

    private void bindLongClickListener(final int position, final BaseViewHolder messageViewHolder, final ChatMessage message) {
        messageViewHolder.setLongClickListener(v -> {
            return onBindClick(position, messageViewHolder, message, v);
        });
    }

    private void setSelectionMode(boolean selectable) {
        // Calls with the current value do nothing, so the nested call from clearSelection during
        // onDestroyActionMode does not finish the mode a second time after
        // setSelectionMode(false).
        if (selectionActive == selectable ) {
            return;
        }
        selectionActive = selectable;
        if (selectable) {
            // The flag is already true here, so onCreateActionMode inflates the menu.
            Activity activity = activityProvider.getActivity();
            activity.startActionMode(this);
        } else {
            if (actionMode != null)
                {actionMode.finish();}
        }
        Logger.appLog.debug(TAG, "set Selectable : " + selectable);
    }

    /**
     * Called on every bind so a recycled row view shows the selection for its new position.
     * Positions listed in items are reselected and re-recorded; otherwise the highlight depends on
     * whether selectedData holds the position.
     */
    private void restoreItemState(int position, BaseViewHolder messageViewHolder, ChatMessage message) {
        if (items != null && items.size() != 0) {
            if (items.contains(position)) {
                messageViewHolder.itemView.setSelected(true);

                updateSelection(position, messageViewHolder, message);
                return;
            } else {
                updateActionMode();
            }
        }
        messageViewHolder.itemView.setSelected(isPositionSelected(position));
    }

    private void updateSelection(int position, BaseViewHolder messageViewHolder, ChatMessage message) {
        Object value;
        // Files are stored as File objects and text as the row's message text; the value type
        // later decides the visible menu items and what is shared.
        if (isShareable(message)) {
            value = new File(message.getFilePath());
        } else {
            value = messageViewHolder.getMessageText();
        }

        if (messageViewHolder.itemView.isSelected()) {
            selectedData.put(position, value);
            if (!items.contains(position)) {
                // The contains check keeps each position in items at most once.
                items.add(position);
            }
        } else {
            selectedData.delete(position);
            // The Integer cast makes remove match the object rather than an index; without it,
            // removing position 3 would drop the fourth entry.
            items.remove((Integer) position);
        }

        updateActionMode();
    }


    private void clearSelection() {
        selectedData.clear();
        items.clear();

        setSelectionMode(false);
    }

    /**
     * With no action mode, visibility is left alone. With a mode, zero items ends it, one selected
     * file shows only the more item with its file submenu, a file among several hides both items,
     * and text alone shows only the share item.
     */
    private void updateActionMode() {
        if (actionMode != null) {
            if (items.size() == 0) {
                setSelectionMode(false);
            } else if (items.size() == 1 && hasFileSelected()) {
                shareMenuItem.setVisible(false);
                moreMenuItem.setVisible(true);
            }  else if (items.size() > 1 && hasFileSelected()){
                shareMenuItem.setVisible(false);
                moreMenuItem.setVisible(false);
            } else {
                shareMenuItem.setVisible(true);
                moreMenuItem.setVisible(false);
            }
        }
    }

    /**
     * SparseArray iterates keys in ascending order, so text is joined by row position, not by
     * selection order. Position 5 holding "a" and position 2 holding "b" give "b", a newline, then
     * "a". File values append their path through File.toString.
     */
    private String buildSelectedText() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < selectedData.size(); i++) {
            Logger.appLog.debug(TAG, "mSelectedPositions.keyAt(i) = " + selectedData.keyAt(i));
            Object value = selectedData.get(selectedData.keyAt(i));
            stringBuilder.append(value);

            if (i < selectedData.size() - 1) {
                stringBuilder.append('\n');
            }
        }
        return stringBuilder.toString();
    }

    /**
     * When the two records differ in size, the selectable flag is returned without a scan;
     * otherwise the result is true when any recorded value is a File.
     */
    private boolean hasFileSelected() {
        boolean isFile = false;
        if (selectedData.size() != items.size()) {
            return selectable;
        } else if (selectedData != null) {
            for (int i = 0; i < selectedData.size(); i++) {
                Object value = selectedData.get(selectedData.keyAt(i));
                if (value instanceof File) {
                    isFile = true;
                    break;
                }
            }
        }
        return isFile;
    }

    private boolean isPositionSelected(int position) {
        return selectedData.get(position) != null;
    }

    private void onItemClickView(int position, BaseViewHolder messageViewHolder, ChatMessage message, View view) {
        toggleSelection(position, messageViewHolder, message);
    }

    private boolean onItemLongClickView(int position, BaseViewHolder messageViewHolder, ChatMessage message, View view) {
        return selectItem(position, messageViewHolder, message);
    }

    private void onItemClickToggle(int position, BaseViewHolder messageViewHolder, ChatMessage message, View view) {
        toggleSelection(position, messageViewHolder, message);
    }

    /**
     * Taps only toggle while selection mode is on; outside it the listener has no effect.
     */
    public void bindClickListener(int position, BaseViewHolder messageViewHolder, ChatMessage message) {
        messageViewHolder.setClickListener(v -> {
            onItemClickToggle(position, messageViewHolder, message, v);
        });
    }

    @Override
    public void bind(int position, BaseViewHolder messageViewHolder, ChatMessage message) {
        // Each bind replaces the holder's listeners so they capture the current position and
        // message, then restores the row's highlight.
        bindLongClickListener(position, messageViewHolder, message);
        bindClickListener(position, messageViewHolder, message);
        restoreItemState(position, messageViewHolder, message);
    }

    @Override
    public boolean isSelectionActive() {
        // Reports whether a file is among the selection, not whether selection mode is on;
        // isInSelectionMode answers that.
        return hasFileSelected();
    }

    public ArrayList getItems() {
        return items;
    }

    public View.OnClickListener createClickListener(int position, BaseViewHolder messageViewHolder, ChatMessage message) {
        View.OnClickListener clickListener = v -> {
            onItemClickView(position, messageViewHolder, message, v);
        };
        return clickListener;
    }

    public View.OnLongClickListener createLongClickListener(int position, BaseViewHolder messageViewHolder, ChatMessage message) {
        View.OnLongClickListener clickListener =  v -> {
            return onItemLongClickView(position, messageViewHolder, message, v);
        };
        return clickListener;
    }

    public boolean isInSelectionMode() {
        return selectionActive;
    }

    @Override
    public void setupViewHolder(RecyclerView.ViewHolder viewHolder) {
        viewHolder.itemView.setLongClickable(false);
    }

    public void restoreSelection() {
        // Restarts the action mode when the items list already holds positions, such as a list
        // passed to the constructor.
        if (items.size() > 0) {
            setSelectionMode(true);
        }
    }

    /**
     * ActionMode.Callback implementation
     */

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        if (menuItem.getItemId() == Ids.actionShareText) {
            if (selectionListener != null)
                selectionListener.onTextSelected(buildSelectedText());
            // Finishing the mode triggers onDestroyActionMode, which clears the selection.
            actionMode.finish();
            return true;
        } else if (menuItem.getItemId() == Ids.actionMore) {
            // This item hosts a submenu.
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // Refuses any start made while the flag is off, returning false so no mode is shown.
        if(isInSelectionMode()) {
            this.actionMode = actionMode;
            itemListener.onSelectionStarted();
            Activity activity = activityProvider.getActivity();
            activity.getMenuInflater().inflate(Menus.selectionActions, menu);
            shareMenuItem = menu.findItem(Ids.actionShareText);
            moreMenuItem = menu.findItem(Ids.actionMore);
            // The adapter itself handles the share-file and delete-file submenu entries through
            // onMenuItemClick.
            moreMenuItem.getSubMenu().findItem(Ids.actionShareFile).setOnMenuItemClickListener(this);
            moreMenuItem.getSubMenu().findItem(Ids.actionDeleteFile).setOnMenuItemClickListener(this);
            return true;
        }
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false tells Android the menu was not changed.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Runs however the mode ends, so items and selectedData are empty when the next selection
        // begins.
        clearSelection();
        itemListener.onSelectionEnded();
        this.actionMode = null;
    }

    public boolean onMenuItemClick(MenuItem selectedItem) {
        if (selectionListener == null) {
            return false;
        }

        // Uses the lowest selected position; updateActionMode shows the more item, which hosts
        // these entries, only when exactly one item is selected and hasFileSelected holds.
        Object value = selectedData.get(selectedData.keyAt(0));
        File file = (File) value;
        if (file != null) {
            if (selectedItem.getItemId() == Ids.actionShareFile) {
                selectionListener.onFileShare(file.getPath(), SelectionListener.ShareAction.SHARE);
                return true;
            } else if (selectedItem.getItemId() == Ids.actionDeleteFile) {
                selectionListener.onFileDelete(file.getPath());
                return true;
            }
        }
        return false;
    }
}
