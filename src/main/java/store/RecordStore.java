package store;

import ams.dialogs.Dialog;

/**
 * Values are written as strings but read back as Dialog.
 */
public interface RecordStore {
    void putValue(String key, String value);

    Dialog find(String id);

    Dialog getDefault();

    void saveRecord(Dialog dialog);
}
