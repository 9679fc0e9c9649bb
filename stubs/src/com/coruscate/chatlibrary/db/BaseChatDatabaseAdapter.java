// Stand-in for the chat library's local store: its own small SQLite database of chat messages, emptied on logout.
package com.coruscate.chatlibrary.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BaseChatDatabaseAdapter extends SQLiteOpenHelper {
    public BaseChatDatabaseAdapter(Context context) {
        super(context, "chat", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE messages (id TEXT, sender TEXT, receiver TEXT, body TEXT, sentAt INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS messages");
        onCreate(db);
    }

    public void clearAllTables() {
        getWritableDatabase().delete("messages", null, null);
        close();
    }
}
