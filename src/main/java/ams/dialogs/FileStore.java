/*
 * Stores and queries file records in the files table, linking each row to a message through
 * relatedMessageRowID. The private methods do the database work synchronously, and the public
 * factories either return a new AsyncTask wrapping one of them or hand the work to
 * TaskRunner.execute. queryFileById and findByRelatedMessageRowId run directly on the caller's
 * thread. The local-url methods form a cache cycle: setLocalUrl stamps a path with the current
 * time, queryOldestLocalUrls and countLocalUrls inspect a conversation's stamped files, and
 * clearLocalUrl blanks a path and notifies the conversation manager.
 */
package ams.dialogs;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import database.BaseRepository;
import tasks.AsyncTask;
import tasks.TaskRunner;

import logging.Logger;

import media.Preview;

import messaging.core.AppContainer;

public class FileStore extends BaseRepository {

    public FileStore() {
        super("files");
    }

    /**
     * Returns the new row id. localUrlTimestamp is written only along with a local url, and
     * loadStatus is stored as the enum ordinal, so reordering PreviewStatus would change the
     * meaning of stored rows.
     */
    private Long insertFile(FileRecord file, long relatedMessageRowId) {
        Logger.INSTANCE.debug(TAG,("Adding file: " + file.getLocalUrl() + " type: " + file.getType()));
        ContentValues values = new ContentValues();
        values.put("preview", file.getPreview());
        if (file.getLocalUrl() != null) {
            values.put("localUrl", file.getLocalUrl());
            values.put("localUrlTimestamp", System.currentTimeMillis());
        }
        values.put("fileType", file.getType());
        values.put("loadStatus", file.getLoadStatus().ordinal());
        values.put("swiftPath", file.getSwiftPath());
        values.put("relatedMessageRowID", relatedMessageRowId);
        return getDatabase().insert(values);
    }

    private FileRecord findFileById(long rowId) {
        return queryFileById(rowId);
    }

    /**
     * Returns up to max local urls of the conversation's files, oldest localUrlTimestamp first.
     * Placeholders appear as conversationId, each file type, then max, which is the order
     * selectionArgs is filled; the list mixes Strings with an Integer and is passed whole to
     * rawQueryWithList.
     */
    private ArrayList<String> queryOldestLocalUrls(String conversationId, List<String> fileTypes, int max) {
        // Joins the files, messages and dialogs tables to find the local urls of the conversation's files
        ArrayList<String> fileLocalUrls = new ArrayList<>();
        StringBuilder queryBuilder = new StringBuilder();
        ArrayList selectionArgs = new ArrayList<>();
        selectionArgs.add(conversationId);

        String query = queryBuilder.append("select ").append("localUrl").append(" from ").append("files")
                .append(", ").append("messages").append(", ").append("dialogs")
                .append(" where ").append("dialogs").append(".").append("target_id").append("= ?")
                .append(" and ").append("localUrl").append(" <> '' ")
                .toString();

        // Only get files whose type is in fileTypes
        if(fileTypes != null && !fileTypes.isEmpty()) {
            // Builds one placeholder per type, e.g. ["image", "pdf"] yields " and
            // LOWER(files.fileType) IN ( ? , ? ) ". Only the column is lowercased, so types must
            // be passed in lowercase to match.
            StringBuilder fileTypeBuilder = new StringBuilder(") IN (");
            for(int i = 0; i < fileTypes.size(); i++) {
                if(i == 0) {
                    fileTypeBuilder.append(" ? ");
                } else {
                    fileTypeBuilder.append(", ? ");
                }
            }
            selectionArgs.addAll(fileTypes);
            fileTypeBuilder.append(") ");
            query = query.concat(" and LOWER(").concat("files").concat(".").concat("fileType").concat(fileTypeBuilder.toString());
        }

        // Join conditions link dialog to message by dialog id and file to message by message row
        // id; without them the three tables would combine as a cross product.
        query = query.concat(" and ").concat("dialogs").concat(".").concat("dialog_id").concat("=")
                .concat("messages").concat(".").concat("dialogId")
                .concat(" and ").concat("files").concat(".").concat("relatedMessageRowID")
                .concat("=").concat("messages").concat(".").concat("_id");

        query = query.concat(" order by ").concat("localUrlTimestamp").concat(" limit ? ;");
        selectionArgs.add(Integer.valueOf(max));

        Logger.INSTANCE.debug(TAG,("query: " + query));
        Cursor cursor = getDatabase().rawQueryWithList(query, selectionArgs);
        // An empty cursor gives an empty list, and the cursor is closed in finally even if reading
        // fails.
        if(cursor != null) {
            try {
                if(cursor.moveToFirst()) {
                    do {
                        String localUrl = cursor.getString(0);
                        Logger.INSTANCE.debug(TAG,("getMultipleOldestLocalPathFromDB: Add to list old file with local url: " + localUrl));
                        fileLocalUrls.add(localUrl);
                    } while(cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return fileLocalUrls;
    }

    /**
     * Counts the same rows queryOldestLocalUrls would return, without order or limit, and returns
     * 0 when the cursor is null or has no row.
     */
    private Integer countLocalUrls(String conversationId, List<String> fileTypes) {
        // Joins the files, messages and dialogs tables to count the conversation's files that have a local url
        StringBuilder queryBuilder = new StringBuilder();
        ArrayList<String> selectionArgs = new ArrayList<>();
        selectionArgs.add(conversationId);

        String query = queryBuilder.append("select count(*) from ").append("files")
            .append(", ").append("messages").append(", ").append("dialogs")
            .append(" where ").append("dialogs").append(".").append("target_id").append("= ? ")
            .append(" and ").append("localUrl").append(" <> '' ")
            .toString();

        // Only count files whose type is in fileTypes
        if(fileTypes != null && !fileTypes.isEmpty()) {
            StringBuilder fileTypeBuilder = new StringBuilder(") IN (");
            for(int i = 0; i < fileTypes.size(); i++) {
                if(i == 0) {
                    fileTypeBuilder.append(" ? ");
                } else {
                    fileTypeBuilder.append(", ? ");
                }
            }
            selectionArgs.addAll(fileTypes);
            fileTypeBuilder.append(") ");
            query = query.concat(" and LOWER(").concat("files").concat(".").concat("fileType").concat(fileTypeBuilder.toString());
        }

        query = query.concat(" and ").concat("dialogs").concat(".").concat("dialog_id").concat("=")
            .concat("messages").concat(".").concat("dialogId")
            .concat(" and ").concat("files").concat(".").concat("relatedMessageRowID")
            .concat("=").concat("messages").concat(".").concat("_id");

        String[] selectionArgsArray = new String[selectionArgs.size()];
        selectionArgs.toArray(selectionArgsArray);

        Cursor cursor = getDatabase().rawQuery(query, selectionArgsArray);
        int count = 0;
        if(cursor != null) {
            try {
                if(cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                    Logger.INSTANCE.debug(TAG,("query: number of records with localUrl: " + count));
                }

            } finally {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Blanks localUrl and resets loadStatus to NOT_STARTED on every row holding this path,
     * returning how many rows changed.
     */
    private Integer clearLocalUrl(String localUrl) {
        Logger.INSTANCE.debug(TAG,("query: searching and removing localUrl: " + localUrl));
        ContentValues cv = new ContentValues();
        cv.put("localUrl", "");
        cv.put("loadStatus", Preview.PreviewStatus.NOT_STARTED.ordinal());

        // The row id is looked up before the update because afterwards no row matches the path any
        // more; only the first match is reported, and -1 when none exists.
        long fileRowId = -1;
        FileRecord file = findByLocalUrl(localUrl);
        if ( file!=null )
        {
            fileRowId = file.getRowId();
        }

        int count = getDatabase().update(cv, "localUrl=?", new String[]{localUrl});
        // The conversation manager is notified even when zero rows were updated, in which case it
        // receives -1.
        AppContainer.getInstance().getMessagingController().conversationManager.onLocalUrlCleared(fileRowId);
        Logger.INSTANCE.debug(TAG,("query: removed " + count + " records"));
        return count;
    }

    /**
     * Restamps localUrlTimestamp with the current time, so a reused file moves to the newest end
     * of queryOldestLocalUrls; null is the Void result.
     */
    private Void setLocalUrl(String localUrl, long rowId) {
        ContentValues values = new ContentValues();
        values.put("localUrl", localUrl);
        values.put("localUrlTimestamp", System.currentTimeMillis());
        getDatabase().update(values, "_id =? ", new String[]{String.valueOf(rowId)});
        return null;
    }

    private void updateSwiftPath(String swiftPath, Long rowId) {
        ContentValues values = new ContentValues();
        values.put("swiftPath", swiftPath);
        getDatabase().update(values, "_id =? ", new String[]{String.valueOf(rowId)});
    }

    /**
     * After the update, the callback, if given, receives an empty Void array from within the task
     * that ran it.
     */
    private void updateLoadStatus(Preview.PreviewStatus status, long rowId, ResultCallback callback) {
        ContentValues values = new ContentValues();
        values.put("loadStatus", status.ordinal());
        getDatabase().update(values, "_id =? ", new String[]{String.valueOf(rowId)});
        Logger.INSTANCE.debug(TAG,"updateStatus :" + status + " file:" + rowId);
        if(callback != null) {
            callback.onResult(new Void[0]);
        }
    }

    // Factory methods. //
    public AsyncTask insertFileAsync(long relatedMessageRowId, FileRecord file) {
        // The lambda puts the arguments back into insertFile's order; several factories take their
        // arguments in a different order from the method they wrap.
        return new AsyncTask(() -> insertFile(file, relatedMessageRowId));
    }

    public AsyncTask findFileByIdAsync(long rowId) {
        return new AsyncTask(() -> findFileById(rowId));
    }

    public AsyncTask queryOldestLocalUrlsAsync(final String conversationId, final int max, final List<String> fileTypes) {
        return new AsyncTask(() -> queryOldestLocalUrls(conversationId, fileTypes, max));
    }

    public AsyncTask countLocalUrlsAsync(final String conversationId, final List<String> fileTypes) {
        return new AsyncTask(() -> countLocalUrls(conversationId, fileTypes));
    }

    public AsyncTask clearLocalUrlAsync(String localPath) {
        return new AsyncTask(() -> clearLocalUrl(localPath));
    }

    public AsyncTask setLocalUrlAsync(long rowId, String localPath) {
        return new AsyncTask(() -> setLocalUrl(localPath, rowId));
    }

    /**
     * TaskRunner.execute runs the update with no result or callback returned to the caller.
     */
    public void updateSwiftPathAsync(Long rowId, String swiftPath) {
        TaskRunner.execute(() -> updateSwiftPath(swiftPath, rowId));
    }

    public void updateLoadStatusAsync(long rowId, Preview.PreviewStatus status, ResultCallback callback) {
        TaskRunner.execute(() -> updateLoadStatus(status, rowId, callback));
    }

    /**
     * Returns the first row whose localUrl matches, or null; the cursor is closed in finally even
     * when returning from inside try.
     */
    private FileRecord findByLocalUrl(String localUrl) {
        Cursor cursor = getDatabase().query(null, "localUrl=? ", new String[]{localUrl}, null, null, null);
        if(cursor != null) {
            try {
                if(cursor.moveToFirst()) {
                    return FileRecord.fromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Looks up one row by primary key on the calling thread and returns null when it is absent.
     */
    public FileRecord queryFileById(long rowId) {
        Cursor cursor = getDatabase().rawQuery("SELECT * FROM files WHERE _id=? ", String.valueOf(rowId));
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return FileRecord.fromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns only the first file linked to the message, or null; further files for the same
     * message are ignored.
     */
    public FileRecord findByRelatedMessageRowId(long relatedMessageRowId) {
        Cursor cursor = getDatabase().rawQuery("SELECT * FROM files WHERE relatedMessageRowID=? ", String.valueOf(relatedMessageRowId));
        if(cursor != null) {
            try {
                if(cursor.moveToFirst()) {
                    return FileRecord.fromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    // Constants. //
    private static final String TAG = "AmsFiles";

    /**
     * Receives the completion of updateLoadStatus, which passes an empty array.
     */
    public interface ResultCallback {

        void onResult(Object... result);
    }
}
