/*
 * Turns each stored notification into a message-and-date row, keeping a matching event id for each
 * row in a parallel list. A tap restarts MainActivityOld with showEvent and eventId extras, which
 * it passes on to its DashBoard, and then closes this screen. Rows whose data fails to parse still
 * appear, with the raw date and no event.
 */
package com.rallelin.sangam2017.Notification;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.rallelin.sangam2017.Events.TextRowAdapter;
import com.rallelin.sangam2017.MainActivityOld;
import com.rallelin.sangam2017.R;
import com.rallelin.sangam2017.Util.OnRecyclerClick;
import com.rallelin.sangam2017.db.CommonTables;

import org.json.JSONObject;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The received notifications, newest first. A tap on an event notification opens that event in
 * the agenda; any other opens the dashboard's default screen.
 */
public class NotificationActivity extends AppCompatActivity {
    /**
     * Indexed like the rows list and kept as a field so the click listener can read it.
     */
    private final ArrayList<String> eventIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String[]> rows = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault());
        CommonTables tables = new CommonTables(this);
        try {
            tables.open();
            Cursor cursor = tables.getNotifications();
            while (cursor.moveToNext()) {
                String date = cursor.getString(cursor.getColumnIndex("notify_date"));
                // "" means the row has no event; the click handler turns that into showEvent
                // false.
                String eventId = "";
                // Long.parseLong is the first step, so a date that is not millis skips the event
                // lookup as well, leaving both the raw date and "".
                try {
                    date = format.format(new Date(Long.parseLong(date)));
                    if (cursor.getInt(cursor.getColumnIndex("module")) == 1) {
                        // Only module 1 rows carry event data; optString gives "" when the JSON
                        // has no eventId.
                        eventId = new JSONObject(cursor.getString(cursor.getColumnIndex("data"))).optString("eventId");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Two elements, so TextRowAdapter shows the message as the title and the date as
                // the text.
                rows.add(new String[]{cursor.getString(cursor.getColumnIndex("message")), date});
                // Added for every row, even an empty one, so that index i always matches row i.
                eventIds.add(eventId);
            }
            cursor.close();
            tables.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        TextRowAdapter.showList(this, "Notifications").setAdapter(new TextRowAdapter(rows, new OnRecyclerClick() {
            @Override
            public void onItemClick(int position, int type) {
                Intent intent = new Intent(NotificationActivity.this, MainActivityOld.class);
                intent.putExtra("showEvent", !eventIds.get(position).isEmpty());
                intent.putExtra("eventId", eventIds.get(position));
                // With the standard launch mode, CLEAR_TOP finishes any MainActivityOld already in
                // the task, together with the activities above it, and starts a fresh one that
                // reads these extras.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // Closes this screen so Back from the agenda does not return to the notification
                // list.
                finish();
            }
        }));
        findViewById(R.id.txtEmpty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
