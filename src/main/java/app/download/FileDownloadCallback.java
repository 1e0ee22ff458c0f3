package app.download;

import ams.dialogs.FileRecord;
import ams.dialogs.MessageRow;

import app.caption.ConversationViewCallback;

import files.DocumentType;

/**
 * Opens a file row's file on the conversation screen once it is stored on the device.
 */
public class FileDownloadCallback {

    private final ConversationViewCallback viewCallback;
    private final MessageRow row;

    public FileDownloadCallback(ConversationViewCallback viewCallback, MessageRow row) {
        this.viewCallback = viewCallback;
        this.row = row;
    }

    public MessageRow getRow() {
        return row;
    }

    public void onFileReady(FileRecord file) {
        viewCallback.openFile(file.getLocalUrl(), DocumentType.fromExtension(file.getType()));
    }
}
