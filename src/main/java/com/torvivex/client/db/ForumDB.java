/*
 * Opens the forumindex.db SQLite database through a nested SQLiteOpenHelper and passes the
 * writable handle to DBBaseService.init. A new database gets both tbl_forum and tbl_torvivex from
 * the service classes' create statements, and close releases the database and then the helper.
 */
package com.torvivex.client.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ForumDB {
    private static final String DATABASE_NAME = "forumindex.db";

    /**
     * Raising this makes SQLiteOpenHelper run onUpgrade on databases stored with a lower version.
     */
    private static final int DATABASE_VERSION = 2;

    private Context mContext;
    private SQLiteDatabase mDB;
    private DataBaseHelper mDBHelper;

    public ForumDB(Context context) {
        mContext = context;
    }

    /**
     * Any failure is swallowed, so after a failed open mDB keeps its previous value, which is null
     * on a fresh instance.
     */
    public void openDB() {
        try {
            mDBHelper = new DataBaseHelper(mContext);
            mDB = mDBHelper.getWritableDatabase();
            DBBaseService.init(mDB);
        } catch (Exception ex) {

        }
    }

    public boolean isOpen() {
        return mDB.isOpen();
    }

    /**
     * Each close sits in its own try so that a failure on the database still lets the helper
     * close; nulling both makes a second call do nothing.
     */
    public void close() {
        try {
            if (mDB != null && mDB.isOpen()) {
                mDB.close();
                mDB = null;
            }
        } catch (Exception ex) {

        }
        try {
            if (mDBHelper != null) {
                mDBHelper.close();
                mDBHelper = null;
            }
        } catch (Exception ex) {

        }
    }

    private static class DataBaseHelper extends SQLiteOpenHelper {
        public DataBaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(ForumDBService.FORUM_TBL);
            db.execSQL(TorvivexDBService.FORUM_TBL);
        }

        /**
         * Upgrade only creates tbl_torvivex if absent; tbl_forum and existing rows are kept.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                int newVersion) {
            db.execSQL(TorvivexDBService.FORUM_TBL);
        }
    }
}
