/*
 * Reads and removes delegate rows, using the table and column names inherited from
 * BaseDatabaseAdapter; getMembers returns the rows sorted by name.
 */
package com.rallelin.sangam2017.db;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONArray;

/** The delegates (Delegate Directory) table. */
public class MembersDbAdapter extends BaseDatabaseAdapter {

    public MembersDbAdapter(Context appContext) {
        super(appContext);
    }

    /** Columns in table order, by name. */
    public Cursor getMembers() {
        return database.query(TABLE_DELEGATES, null, null, null, null, null, DELEGATES_NAME);
    }

    public void deleteMembers(JSONArray ids) {
        // Runs one delete per entry; optString gives text whatever the entry's JSON type, and an
        // id with no matching row changes nothing.
        for (int i = 0; i < ids.length(); i++) {
            database.delete(TABLE_DELEGATES, DELEGATES_ID + "=?", new String[]{ids.optString(i)});
        }
    }

    public void deleteAll() {
        clearTable(TABLE_DELEGATES);
    }
}
