package com.rallelin.sangam2017.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * The events table and the user's notes. isAttending keeps the server's convention (0 = yes,
 * 1 = no); isSynced is 0 while an attendance change made here has not reached the server.
 */
public class EventsDbAdapter extends BaseDatabaseAdapter {

    public EventsDbAdapter(Context appContext) {
        super(appContext);
    }

    /** Inserts the event, or replaces the stored row of that eventId; it then counts as synced. */
    public void insertEvent(String eventId, String title, String address, long date, long startTime, long endTime,
                            long newStartTime, long newEndTime, int willAttend, int isCancelled, String speakers,
                            String images, String desc, String note, String link, String conferenceId,
                            String addressId, String tags, String hall, String parentId, String chairman,
                            String coChairman, String convenor, String coConvenor, String moderator, int isSpecial) {
        ContentValues values = new ContentValues();
        values.put("conferenceId", conferenceId);
        values.put("eventId", eventId);
        values.put("title", title);
        values.put("date", date);
        values.put("startTime", startTime);
        values.put("endTime", endTime);
        values.put("desc", desc);
        values.put("image", images);
        values.put("address", address);
        values.put("speakers", speakers);
        values.put("newStartTime", newStartTime);
        values.put("newEndTime", newEndTime);
        values.put("note", note);
        values.put("isCancelled", isCancelled);
        values.put("isAttending", willAttend);
        values.put("isSynced", 1);
        values.put("link", link);
        values.put("address_id", addressId);
        values.put("tags", tags);
        values.put("hall", hall);
        values.put("parentId", parentId);
        values.put("convenor", convenor);
        values.put("coConvenor", coConvenor);
        values.put("chairman", chairman);
        values.put("coChairman", coChairman);
        values.put("moderator", moderator);
        values.put("isSpecial", isSpecial);
        CommonTables.upsert(database, "events", values, "eventId");
    }

    /** All columns in table order (1 eventId, 3 date, 4 startTime, 5 endTime). */
    public Cursor getEvent(String eventId) {
        return database.query("events", null, "eventId=?", new String[]{eventId}, null, null, null);
    }

    /** The agenda: isSpecial 2 or 3 when isSpecialAvailable, else 1 or 3; by date and start time. */
    public Cursor getEvents(boolean isSpecialAvailable) {
        return database.query("events", null, "isSpecial IN (?,3)", new String[]{isSpecialAvailable ? "2" : "1"},
                null, null, "date, startTime");
    }

    /** Ids of the other events on that date whose [startTime, endTime) overlaps [start, end). */
    public ArrayList<String> getSimilarEvents(long start, long end, long date, String exceptId) {
        ArrayList<String> ids = new ArrayList<>();
        Cursor cursor = database.query("events", new String[]{"eventId"}, "date=? AND eventId<>? AND startTime<? AND endTime>?",
                new String[]{String.valueOf(date), exceptId, String.valueOf(end), String.valueOf(start)}, null, null, null);
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(0));
        }
        cursor.close();
        return ids;
    }

    /** Records the user's choice here; NetworkChangeReceiver sends it to the server. */
    public void setAttendStatus(String eventId, boolean attend) {
        ContentValues values = new ContentValues();
        values.put("isAttending", attend ? 0 : 1);
        values.put("isSynced", 0);
        database.update("events", values, "eventId=?", new String[]{eventId});
    }

    /** eventId and isAttending of each event whose attendance is not yet on the server. */
    public Cursor getPendingAttendance() {
        return database.query("events", new String[]{"eventId", "isAttending"}, "isSynced=0", null, null, null, null);
    }

    /** Marks the change synced, unless the attendance was changed again meanwhile. */
    public void setAttendSynced(String eventId, int isAttending) {
        ContentValues values = new ContentValues();
        values.put("isSynced", 1);
        database.update("events", values, "eventId=? AND isAttending=?", new String[]{eventId, String.valueOf(isAttending)});
    }

    /** Stores the note (isNoteSynced 1 when it came from the server) and shows it on the event. */
    public void saveNote(String eventId, String note, String title, boolean synced) {
        ContentValues values = new ContentValues();
        values.put("notesEventId", eventId);
        values.put("Event_Name", title);
        values.put("notes", note);
        values.put("isNoteSynced", synced ? 1 : 0);
        values.put("isNoteDeleted", 0);
        CommonTables.upsert(database, "notes", values, "notesEventId");
        setEventNote(eventId, note);
    }

    /** A deletion from the server removes the note; one made here is kept, marked deleted, until sent. */
    public void deleteNote(String eventId, boolean synced) {
        String[] args = {eventId};
        if (synced) {
            database.delete("notes", "notesEventId=?", args);
        } else {
            ContentValues values = new ContentValues();
            values.put("isNoteSynced", 0);
            values.put("isNoteDeleted", 1);
            database.update("notes", values, "notesEventId=?", args);
        }
        setEventNote(eventId, null);
    }

    private void setEventNote(String eventId, String note) {
        ContentValues values = new ContentValues();
        values.put("eventNotes", note);
        database.update("events", values, "eventId=?", new String[]{eventId});
    }

    /** notesEventId, Event_Name, notes of the notes not deleted. */
    public Cursor getNotes() {
        return database.query("notes", new String[]{"notesEventId", "Event_Name", "notes"}, "isNoteDeleted=0",
                null, null, null, null);
    }

    /** Removes the event and its tags. */
    public void deleteEvent(String eventId) {
        database.delete("events", "eventId=?", new String[]{eventId});
        database.delete("tags", "id=?", new String[]{eventId});
    }

    public void deleteAll() {
        clearTable("events");
        clearTable("notes");
    }
}
