/*
 * Stores committee members in the committee table and reads them back ordered by rank, optionally
 * filtered by tag. saveMember keeps one row per member id, updating that row when queryMember
 * finds the id and inserting one otherwise. Tags are stored as JSON array text, and
 * getMembersByTag parses that text again for each row. Every method uses the inherited database
 * field, so open() must run first.
 */
package com.rallelin.sangam2017.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.rallelin.sangam2017.model.MemberListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommitteeDbAdapter extends BaseDatabaseAdapter {

    public static final String TABLE_COMMITTEE = "committee", MEMBER_NAME = "Committeename",
            MEMBER_CONTACT = "Committeecontact", MEMBER_EMAIL = "Committeeemail",
            MEMBER_IMAGE = "Committeeimage", MEMBER_EDUCATION = "Committeeeducation",
            MEMBER_CONTACT_1 = "Committeecontact1", MEMBER_ID = "CommitteeId",
            MEMBER_TAGS = "Committeetags", MEMBER_RANK = "CommitteeRank",
            MEMBER_DATA = "Committeedata";

    /**
     * getMembersByTag reads cursor columns by their position in this array (7 rank, 8 tags, 9
     * data), so reordering it changes which value lands in each MemberListItem field.
     */
    static final String[] memberColumns = {
            MEMBER_NAME,
            MEMBER_CONTACT,
            MEMBER_EMAIL,
            MEMBER_IMAGE,
            MEMBER_EDUCATION,
            MEMBER_CONTACT_1,
            MEMBER_ID,
            MEMBER_RANK,
            MEMBER_TAGS,
            MEMBER_DATA
    };

    public CommitteeDbAdapter(Context appContext) {
        super(appContext);
    }

    /**
     * Counts by running an unfiltered query and reading the cursor size; an empty table gives 0.
     */
    public int countMembers() {
        Cursor mCount= database.query(TABLE_COMMITTEE, memberColumns, null, null, null, null, null);
        int count = mCount.getCount();
        mCount.close();
        return count;
    }

    /**
     * Get List of Committee Members of particular committee type
     * @param type Committee type Which members to retrieve; "" lists every member once
     * @return List of members belonging to particular committee category
     */
    public ArrayList<MemberListItem> getMembersByTag(String type) {
        ArrayList<MemberListItem> membersList = new ArrayList<MemberListItem>();
        // Reads all rows, smallest rank first, and filters in Java because tags are stored as JSON
        // text; type must not be null, since type.isEmpty() runs for each row.
        Cursor mMembersCursor=database.query(TABLE_COMMITTEE, memberColumns,null, null, null,null,
                MEMBER_RANK + " ASC ");
        if (mMembersCursor.getCount() > 0) {
            mMembersCursor.moveToFirst();
            while (!mMembersCursor.isAfterLast()) {
                /*
                Get tags array first
                 */
                try {
                    // Tag text that is not a JSON array throws JSONException, caught below, so
                    // that row is skipped even when type is empty.
                    JSONArray tagsArray = new JSONArray(mMembersCursor.getString(8));

                    /*
                    Loop through tags Array List
                     */
                    for(int i = 0; i < (type.isEmpty() ? 1 : tagsArray.length()); i++) {
                        /*
                        An empty type matches every row once; otherwise the tag must match
                         */
                        if(type.isEmpty() || type.equals(tagsArray.getString(i))) {
                            // With a non-empty type, a member is added once per matching tag: tags
                            // ["a","b","a"] with type "a" give two entries.
                            MemberListItem memberListItem = new MemberListItem();
                            memberListItem.setName(mMembersCursor.getString(0));
                            memberListItem.setContact(mMembersCursor.getString(1));
                            memberListItem.setEmail(mMembersCursor.getString(2));
                            memberListItem.setImage(mMembersCursor.getString(3));
                            memberListItem.setEducation(mMembersCursor.getString(4));
                            memberListItem.setContact1(mMembersCursor.getString(5));
                            memberListItem.setId(mMembersCursor.getString(6));
                            memberListItem.setRank(mMembersCursor.getInt(7));
                            memberListItem.setData(mMembersCursor.getString(9));

                            /*
                            Add member with matched tag to list
                             */
                            membersList.add(memberListItem);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the catch as well, so one unreadable row does not stop the loop.
                mMembersCursor.moveToNext();
            }
        }
        mMembersCursor.close();
        return membersList;
    }

    public void saveMember(String name, String contact, String contact1, String email, String education,
                           String image, String memberId, int rank, JSONArray jsonArray, JSONObject data) {

        // jsonArray and data must not be null, since their toString() output is stored.
        ContentValues values = new ContentValues();
        values.put(MEMBER_NAME, name);
        values.put(MEMBER_CONTACT, contact);
        values.put(MEMBER_EMAIL, email);
        values.put(MEMBER_IMAGE, image);
        values.put(MEMBER_EDUCATION, education);
        values.put(MEMBER_CONTACT_1, contact1);
        values.put(MEMBER_ID, memberId);
        values.put(MEMBER_RANK, rank);
        values.put(MEMBER_TAGS, jsonArray.toString());
        values.put(MEMBER_DATA, data.toString());

        // Looks up the id first so each memberId keeps one row: an existing row has all its
        // columns replaced; otherwise a new row is inserted.
        Cursor memberCursor=queryMember(memberId);
        if(memberCursor.moveToFirst()){
            //Update member
            database.update(TABLE_COMMITTEE,values,MEMBER_ID+" = ?",new String[]{String.valueOf(memberId)});
        }
        else {
            //Insert new member
            database.insert(TABLE_COMMITTEE, null, values);
        }
        memberCursor.close();
    }

    /**
     * Returns an open cursor holding only the id column, which the caller must close;
     * String.valueOf turns a null id into the text "null".
     */
    public Cursor queryMember(String id) {
        return database.rawQuery("SELECT "+ MEMBER_ID +" FROM "+ TABLE_COMMITTEE
                +" WHERE "+ MEMBER_ID +"=?",new String[]{String.valueOf(id)});
    }

    /**
     * The delete runs only when the lookup finds a row, and it then removes every row with that
     * id.
     */
    public void deleteMember(String id) {
        Cursor cursor = queryMember(id);
        if(cursor.moveToFirst()) {
            database.delete(TABLE_COMMITTEE,MEMBER_ID+"=?",new String[]{id});
        }
        cursor.close();
    }

    /**
     * Same effect as clearTable(TABLE_COMMITTEE): every row is removed and the table is kept.
     */
    public void deleteAllMembers() {
        database.execSQL("DELETE FROM "+TABLE_COMMITTEE);
    }
}
