/*
 * Receives the results of the selection and context menus: chosen files, selected text, and file
 * share or delete requests.
 */
package ui.selection;

import chat.viewholder.BaseViewHolder;

public interface SelectionListener {
    void onFileChosen(String filePath, boolean checkExistence, BaseViewHolder.LinkType linkType);

    void onTextSelected(String selectedText);

    void onFileShare(String filePath, ShareAction action);

    void onFileDelete(String filePath);

    enum ShareAction {
        SHARE, OPEN
    }
}
