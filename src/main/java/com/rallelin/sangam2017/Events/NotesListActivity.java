/*
 * Reads every note from EventsDbAdapter.getNotes into two-string rows and shows them in a plain
 * TextRowAdapter list. The toolbar and empty message come from TextRowAdapter.showList's layout.
 */
package com.rallelin.sangam2017.Events;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.rallelin.sangam2017.R;
import com.rallelin.sangam2017.db.EventsDbAdapter;

import java.sql.SQLException;
import java.util.ArrayList;

/** The notes the user wrote on events: event name and note. */
public class NotesListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String[]> notes = new ArrayList<>();
        EventsDbAdapter adapter = new EventsDbAdapter(this);
        try {
            adapter.open();
            Cursor cursor = adapter.getNotes();
            while (cursor.moveToNext()) {
                // Two elements per row, so TextRowAdapter shows the event name as the title and
                // the note as the text, with the extra line hidden.
                notes.add(new String[]{cursor.getString(cursor.getColumnIndex("Event_Name")),
                        cursor.getString(cursor.getColumnIndex("notes"))});
            }
            cursor.close();
            adapter.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // A null listener leaves the rows without click handling.
        TextRowAdapter.showList(this, "Notes").setAdapter(new TextRowAdapter(notes, null));
        // Also shown when the query failed, since notes is then empty.
        findViewById(R.id.txtEmpty).setVisibility(notes.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
