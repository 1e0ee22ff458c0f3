/*
 * Holds one row of the files table: preview, file type, local and remote paths, and the row id of
 * the message it belongs to. fromCursor reads the cursor's current row, then sets the row id and
 * load status; records built directly keep -1 and NOT_STARTED. As a message.ChatMessage it gives
 * its local path as the file path and a MIME type derived from its type.
 */
package ams.dialogs;

import android.database.Cursor;
import android.webkit.MimeTypeMap;

import media.Preview;

/**
 * A file attached to a message, as stored in the files table. The selection shares it as a
 * message.ChatMessage.
 */
public class FileRecord implements message.ChatMessage {

    private long rowId = -1;
    private final String preview;
    private final String type;
    private final String localUrl;
    private final String swiftPath;
    private final long relatedMessageRowId;
    private Preview.PreviewStatus loadStatus = Preview.PreviewStatus.NOT_STARTED;

    public FileRecord(String preview, String type, String localUrl, String swiftPath, long relatedMessageRowId) {
        this.preview = preview;
        this.type = type;
        this.localUrl = localUrl;
        this.swiftPath = swiftPath;
        this.relatedMessageRowId = relatedMessageRowId;
    }

    public static FileRecord fromCursor(Cursor cursor) {
        FileRecord file = new FileRecord(
                cursor.getString(cursor.getColumnIndex("preview")),
                cursor.getString(cursor.getColumnIndex("fileType")),
                cursor.getString(cursor.getColumnIndex("localUrl")),
                cursor.getString(cursor.getColumnIndex("swiftPath")),
                cursor.getLong(cursor.getColumnIndex("relatedMessageRowID")));
        file.rowId = cursor.getLong(cursor.getColumnIndex("_id"));
        // The status column holds the enum ordinal, so reordering Preview.PreviewStatus changes
        // how stored rows read, and an out-of-range value throws.
        file.loadStatus = Preview.PreviewStatus.values()[cursor.getInt(cursor.getColumnIndex("loadStatus"))];
        return file;
    }

    public long getRowId() {
        return rowId;
    }

    public String getPreview() {
        return preview;
    }

    public String getType() {
        return type;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getSwiftPath() {
        return swiftPath;
    }

    public Preview.PreviewStatus getLoadStatus() {
        return loadStatus;
    }

    @Override
    public String getContentType() {
        // The type is looked up as a file extension, so "png" gives "image/png" and an unknown
        // type gives null.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
    }

    @Override
    public String getFilePath() {
        return localUrl;
    }
}
