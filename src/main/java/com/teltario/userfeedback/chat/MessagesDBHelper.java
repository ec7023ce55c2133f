/*
 * Stores chat messages as JSON text with a timestamp in a single SQLite table, behind one
 * process-wide helper returned by getInstance. insert returns the new row id, and update rewrites
 * a message's JSON by that id. getMessages reads pages newest first and copies each row id back
 * into the message's _id, so a later update finds the same row. getMessagesAsync runs that paged
 * read off the main thread and hands the list to a callback. Failures in writes and reads are
 * logged and swallowed rather than thrown.
 */
package com.teltario.userfeedback.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import com.clover_studio.spikachatmodule.models.Message;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MessagesDBHelper extends SQLiteOpenHelper {

    private static final String TAG = MessagesDBHelper.class.getSimpleName();
    private static MessagesDBHelper mInstance;

    /**
     * Synchronized so concurrent first calls create only one helper; the application context is
     * kept so the static instance holds no Activity.
     */
    public static synchronized MessagesDBHelper getInstance(Context context) {
        if (mInstance == null)
            mInstance = new MessagesDBHelper(context.getApplicationContext());

        return mInstance;
    }

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "chat_messages.db";

    private MessagesDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id column is INTEGER PRIMARY KEY, so SQLite gives it the row id that insert returns.
        String CREATE_MESSAGES_TABLE = "CREATE TABLE messages(" +
                "id INTEGER PRIMARY KEY, " +
                TableFields.MESSAGE + " TEXT, " +
                TableFields.TIME + " INTEGER" + ")";

        db.execSQL(CREATE_MESSAGES_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored message and recreates an empty table.
        db.execSQL("DROP TABLE IF EXISTS messages");
        onCreate(db);
    }

    public int insert(String message, long time) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        // Stays -1 when the insert throws, so callers can tell a failed write from a real row id.
        int dbInsertionId = -1;
        try {
            ContentValues values = new ContentValues();
            values.put(TableFields.MESSAGE, message);
            values.put(TableFields.TIME, time);
            // The long row id returned by SQLite is narrowed to int for callers.
            dbInsertionId = (int) db.insertOrThrow(TableFields.TABLE, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return dbInsertionId;
    }

    public void update(Message message) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            String id = message._id;
            ContentValues values = new ContentValues();
            values.put(TableFields.MESSAGE, message.toJsonString());
            // Only the message column changes and the stored time is kept; if no row has this id,
            // nothing is written and no error occurs.
            db.update(TableFields.TABLE, values, TableFields.ID + "=?", new String[]{id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }

    public List<Message> getMessages(int page, int perPage) {
        String MESSAGES_SELECT_QUERY;
        // Any page of 1 or less returns the newest page. For page 3 with perPage 20, the offset is
        // 20 * (3 - 1) = 40, so rows 41 to 60 in newest-first order come back.
        if (page <= 1) {
            MESSAGES_SELECT_QUERY = "SELECT * FROM " + TableFields.TABLE +
                    " ORDER BY " + TableFields.TIME + " DESC LIMIT " + perPage;
        } else {
            int offset = perPage * (page - 1);
            MESSAGES_SELECT_QUERY = "SELECT * FROM " + TableFields.TABLE +
                    " ORDER BY " + TableFields.TIME + " DESC LIMIT " + perPage +
                    " OFFSET " + offset;
        }

        List<Message> messages = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(MESSAGES_SELECT_QUERY, null);
        try {
            // An empty table leaves moveToFirst false, so an empty list is returned.
            if (cursor.moveToFirst()) {
                do {
                    String messageContent = cursor.getString(cursor.getColumnIndex(TableFields.MESSAGE));
                    Message message = Message.fromJsonString(messageContent);
                    int id = cursor.getInt(cursor.getColumnIndex(TableFields.ID));
                    // The row id replaces whatever _id the JSON held, tying the object to its row
                    // for update.
                    message._id = Integer.toString(id);
                    messages.add(message);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // A failure partway through keeps the messages already read, so a partial list can be
            // returned.
            LogUtils.w(TAG, e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return messages;
    }

    public void getMessagesAsync (final int page, final int perPage, final MessagesCallback callback) {
        // With no callback, no query is run at all.
        if (callback != null) {
            new AsyncTask<Void, Void, List<Message>>() {
                @Override
                protected List<Message> doInBackground(Void... params) {
                    return getMessages(page, perPage);
                }

                @Override
                protected void onPostExecute(List<Message> messages) {
                    super.onPostExecute(messages);
                    // onPostExecute runs on the main thread, so the callback may touch views; the
                    // page is echoed so results can be matched to requests.
                    callback.onMessagesResult(page, messages);
                }
            }.execute();
        }
    }

    private static class TableFields {
        private static final String TABLE = "messages";
        private static final String ID = "id";
        private static final String MESSAGE = "message";
        /**
         * The time column is named date in the table itself.
         */
        private static final String TIME = "date";
    }

    public interface MessagesCallback{
        void onMessagesResult(int page, List<Message> messages);
    }

}
