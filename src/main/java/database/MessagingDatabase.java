/*
 * Opens one process-wide SQLite file and, when it is first created, builds four tables:
 * conversations, dialogs, messages and files. getInstance creates the helper once under the class
 * lock and keeps only the application context. Repositories reach the tables by name, so a table
 * or column renamed here must change in their queries too. Columns left out of an insert take
 * their defaults: -1 for state, type, request, sequence, end-time and row-link columns, 0 for
 * counters, start timestamps, csat_status, encryptVer and loadStatus.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's SQLite file with the tables the repositories name, created on first use.
 */
public class MessagingDatabase extends SQLiteOpenHelper {

    private static final String NAME = "messaging.db";
    /**
     * Passed to SQLiteOpenHelper; raising it makes the platform call onUpgrade on existing files
     * instead of onCreate.
     */
    private static final int VERSION = 1;

    private static MessagingDatabase instance;

    public static synchronized MessagingDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context outlives whichever activity asked first, so the static
            // instance holds no screen.
            instance = new MessagingDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private MessagingDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE conversations ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "conversation_id TEXT, "
                + "brand_id TEXT, "
                + "target_id TEXT, "
                + "state INTEGER DEFAULT -1, "
                + "ttr_type INTEGER DEFAULT -1, "
                + "request_id INTEGER DEFAULT -1, "
                + "close_reason INTEGER DEFAULT -1, "
                + "start_timestamp INTEGER DEFAULT 0, "
                + "end_timestamp INTEGER DEFAULT -1, "
                + "csat_status INTEGER DEFAULT 0, "
                + "unread_msg_count INTEGER DEFAULT 0, "
                + "concurrent_requests_counter INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE dialogs ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "conversation_id TEXT, "
                + "dialog_id TEXT, "
                + "dialog_type TEXT, "
                + "channel_type TEXT, "
                + "brand_id TEXT, "
                + "target_id TEXT, "
                + "state INTEGER DEFAULT -1, "
                + "ttr_type INTEGER DEFAULT -1, "
                + "assigned_agent_id TEXT, "
                + "request_id INTEGER DEFAULT -1, "
                + "close_reason INTEGER DEFAULT -1, "
                + "start_timestamp INTEGER DEFAULT 0, "
                + "end_timestamp INTEGER DEFAULT -1, "
                + "last_server_sequence INTEGER DEFAULT -1, "
                + "csat_status INTEGER DEFAULT 0, "
                + "unread_msg_count INTEGER DEFAULT 0, "
                + "concurrent_requests_counter INTEGER DEFAULT 0)");
        // Columns here are camelCase while conversations and dialogs use snake_case, so queries
        // must spell each table's names as declared.
        db.execSQL("CREATE TABLE messages ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "eventId TEXT, "
                + "dialogId TEXT, "
                + "originatorId TEXT, "
                + "text TEXT, "
                + "metadata TEXT, "
                + "contentType TEXT, "
                + "timeStamp INTEGER DEFAULT 0, "
                + "serverSequence INTEGER DEFAULT -1, "
                + "type INTEGER DEFAULT -1, "
                + "status INTEGER DEFAULT -1, "
                + "encryptVer INTEGER DEFAULT 0, "
                + "fileRowId INTEGER DEFAULT -1)");
        db.execSQL("CREATE TABLE files ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "preview TEXT, "
                + "localUrl TEXT, "
                + "localUrlTimestamp INTEGER DEFAULT 0, "
                + "fileType TEXT, "
                + "loadStatus INTEGER DEFAULT 0, "
                + "swiftPath TEXT, "
                + "relatedMessageRowID INTEGER DEFAULT -1)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
