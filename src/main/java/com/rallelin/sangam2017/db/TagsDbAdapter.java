package com.rallelin.sangam2017.db;

import android.content.ContentValues;
import android.content.Context;

import com.rallelin.sangam2017.Util.JSONData;

import org.json.JSONArray;

/**
 * The tags table holds three kinds of rows, told apart by tagType: 0 a tag colour (tagId, name,
 * color_has, color_rgb), an event type (e.g. 1) an event's tag (id = event id, tagId), 2 the agenda filter.
 */
public class TagsDbAdapter extends BaseDatabaseAdapter {

    private static final int TYPE_COLOR = 0, TYPE_FILTER = 2;

    public TagsDbAdapter(Context appContext) {
        super(appContext);
    }

    /** Stores each {id, name, color_has, color_rgb} of tagColors under owner (null for the whole conference). */
    public void insertTagColors(String owner, JSONArray tagColors) {
        for (int i = 0; i < tagColors.length(); i++) {
            ContentValues values = new ContentValues();
            values.put("id", owner);
            values.put("tagId", JSONData.getString(tagColors.optJSONObject(i), "id"));
            values.put("tagType", TYPE_COLOR);
            values.put("name", JSONData.getString(tagColors.optJSONObject(i), "name"));
            values.put("color_has", JSONData.getString(tagColors.optJSONObject(i), "color_has"));
            values.put("color_rgb", JSONData.getString(tagColors.optJSONObject(i), "color_rgb"));
            CommonTables.upsert(database, "tags", values, "tagId", "tagType");
        }
    }

    /** Stores the event's tag ids; with replace, its earlier tags of that type are removed first. */
    public void insertEventTags(String eventId, int type, JSONArray tagIds, boolean replace) {
        if (replace) {
            database.delete("tags", "id=? AND tagType=?", new String[]{eventId, String.valueOf(type)});
        }
        for (int i = 0; i < tagIds.length(); i++) {
            ContentValues values = new ContentValues();
            values.put("id", eventId);
            values.put("tagId", tagIds.optString(i));
            values.put("tagType", type);
            database.insert("tags", null, values);
        }
    }

    public void deleteTagColors(JSONArray tagIds) {
        for (int i = 0; i < tagIds.length(); i++) {
            database.delete("tags", "tagId=? AND tagType=?", new String[]{tagIds.optString(i), String.valueOf(TYPE_COLOR)});
        }
    }

    /** Stores which agenda was opened last: isSelected 0 = the special events, 1 = the others. */
    public void setSpecialFilter(boolean isSpecialAvailable) {
        ContentValues values = new ContentValues();
        values.put("tagType", TYPE_FILTER);
        values.put("name", "specialFilter");
        values.put("isSelected", isSpecialAvailable ? 0 : 1);
        CommonTables.upsert(database, "tags", values, "tagType");
    }

    public void deleteAll() {
        clearTable("tags");
    }
}
