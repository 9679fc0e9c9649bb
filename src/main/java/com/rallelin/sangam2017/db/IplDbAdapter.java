/*
 * Writes the rating data: parameters, groups, the speakers of each group, and the ratings a user
 * gives to speakers and to whole groups. Each insert goes through CommonTables.upsert, so a
 * repeated sync updates rows in place. Ratings keep is_synced exactly as the caller passes it.
 * Deleting a group or a speaker also deletes the rows that refer to it by id, since the tables are
 * linked only through id columns.
 */
package com.rallelin.sangam2017.db;

import android.content.ContentValues;
import android.content.Context;

/** Groups (iplGrp), their speakers, rating parameters and the ratings given. */
public class IplDbAdapter extends BaseDatabaseAdapter {

    public IplDbAdapter(Context appContext) {
        super(appContext);
    }

    public void insertSetting(String paramId, int type, String name) {
        ContentValues values = new ContentValues();
        values.put("paramID", paramId);
        values.put("paramType", type);
        values.put("paramName", name);
        // Keyed on paramID; a re-sync overwrites the type and name.
        CommonTables.upsert(database, "iplRatingParams", values, "paramID");
    }

    public void insertIpl(String groupId, String name, long date, int isCustomActive, long startTime, long endTime,
                          int duration, int allowDateTime, int isAttended) {
        ContentValues values = new ContentValues();
        values.put("grpId", groupId);
        values.put("grpName", name);
        values.put("date", date);
        values.put("is_custom_active", isCustomActive);
        values.put("start_time", startTime);
        values.put("end_time", endTime);
        values.put("duration", duration);
        values.put("allow_date_time", allowDateTime);
        values.put("is_attended", isAttended);
        CommonTables.upsert(database, "iplGrp", values, "grpId");
    }

    /** Id holds the group the speaker belongs to. */
    public void insertSpeaker(String groupId, String speakerId, String name, String data) {
        ContentValues values = new ContentValues();
        values.put("Id", groupId);
        values.put("speakerId", speakerId);
        values.put("speakerName", name);
        values.put("speakerData", data);
        // Keyed on speakerId alone, so a speaker sent under another group is moved there rather
        // than copied.
        CommonTables.upsert(database, "iplSpeaker", values, "speakerId");
    }

    public void insertSpeakerRating(String groupId, String speakerId, String paramId, int rating, int isSynced) {
        ContentValues values = new ContentValues();
        values.put("grpId", groupId);
        values.put("speakerId", speakerId);
        values.put("paramId", paramId);
        values.put("ratings", rating);
        values.put("is_synced", isSynced);
        // One rating per speaker, group and parameter, with the three columns together as the key;
        // for example, a rating of speaker s1 on parameter p2 in group g1 updates only that row.
        CommonTables.upsert(database, "speakerRating", values, "grpId", "speakerId", "paramId");
    }

    public void insertGroupRating(String groupId, String paramId, int rating, int isSynced) {
        ContentValues values = new ContentValues();
        values.put("grpId", groupId);
        values.put("paramId", paramId);
        values.put("ratings", rating);
        values.put("is_synced", isSynced);
        // One rating per group and parameter.
        CommonTables.upsert(database, "grpRating", values, "grpId", "paramId");
    }

    public void deleteSpeaker(String speakerId) {
        database.delete("iplSpeaker", "speakerId=?", new String[]{speakerId});
        // The speaker's ratings are removed in every group, because they are matched by speakerId
        // only.
        database.delete("speakerRating", "speakerId=?", new String[]{speakerId});
    }

    /** Removes the group with its speakers and ratings. */
    public void deleteGroup(String groupId) {
        String[] args = {groupId};
        database.delete("iplGrp", "grpId=?", args);
        // iplSpeaker stores the group in its Id column, hence the Id=? here.
        database.delete("iplSpeaker", "Id=?", args);
        database.delete("speakerRating", "grpId=?", args);
        database.delete("grpRating", "grpId=?", args);
    }

    public void deleteSetting(String paramId) {
        database.delete("iplRatingParams", "paramID=?", new String[]{paramId});
    }

    public void deleteAll() {
        for (String table : new String[]{"iplGrp", "grpRating", "iplSpeaker", "speakerRating", "iplRatingParams"}) {
            clearTable(table);
        }
    }
}
