/*
 * Gives each repository a Table bound to one table name, whose methods pass straight to the shared
 * MessagingDatabase. Each call fetches the writable database anew through the application context,
 * so a repository keeps no connection of its own and works only after AppContext holds a context.
 */
package database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import core.AppContext;

/**
 * Base of the repositories: each works on one table of the SDK database.
 */
public abstract class BaseRepository {

    private final Table table;

    protected BaseRepository(String tableName) {
        this.table = new Table(tableName);
    }

    protected Table getDatabase() {
        return table;
    }

    /**
     * Reads and writes of one table. Values always go in as bound arguments.
     */
    public static class Table {

        private final String name;

        Table(String name) {
            this.name = name;
        }

        /**
         * SQLiteOpenHelper keeps the database it opened, so calling this for every operation does
         * not reopen the file.
         */
        private SQLiteDatabase db() {
            return MessagingDatabase.getInstance(AppContext.instance.getApplicationContext()).getWritableDatabase();
        }

        public long insert(ContentValues values) {
            return db().insert(name, null, values);
        }

        public int update(ContentValues values, String where, String[] whereArgs) {
            return db().update(name, values, where, whereArgs);
        }

        public int delete(String where, String[] whereArgs) {
            return db().delete(name, where, whereArgs);
        }

        public Cursor query(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
            return db().query(name, columns, selection, selectionArgs, groupBy, having, orderBy);
        }

        public Cursor rawQuery(String sql, Object... args) {
            return db().rawQuery(sql, toStrings(args));
        }

        /**
         * The list is copied to an array first, then converted as in the varargs form.
         */
        public Cursor rawQueryWithList(String sql, List<?> args) {
            return db().rawQuery(sql, toStrings(args.toArray()));
        }

        /**
         * Turns bind arguments into the strings rawQuery expects; a null array stays null and a
         * null element stays null, so rawQuery(sql, 5, "x") binds {"5", "x"}.
         */
        private static String[] toStrings(Object[] args) {
            if (args == null) {
                return null;
            }
            String[] strings = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                strings[i] = args[i] == null ? null : String.valueOf(args[i]);
            }
            return strings;
        }
    }
}
