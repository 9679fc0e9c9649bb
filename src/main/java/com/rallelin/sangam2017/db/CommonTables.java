/*
 * Data-access methods over the shared conference tables, built on the inherited database handle
 * and clearTable. Sync code writes rows through the insert methods, most of which go through the
 * static upsert so that a re-sent row updates the stored one; the other adapters in this package
 * call upsert too. Queries return raw cursors positioned before the first row, which the caller
 * must close. createTables only calls open().
 */
package com.rallelin.sangam2017.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

/** Speakers, meals, polls, attachments, notifications and the other shared tables. */
public class CommonTables extends BaseDatabaseAdapter {

    public CommonTables(Context appContext) {
        super(appContext);
    }

    /**
     * Updates the rows whose key columns hold the values given in values, or inserts one row when
     * there are none, so a repeated sync does not duplicate rows.
     */
    static void upsert(SQLiteDatabase db, String table, ContentValues values, String... keys) {
        // Builds "k1=? AND k2=?" with one bound argument per key, each taken from values; for
        // example, keys grpId and paramId give "grpId=? AND paramId=?" with the two values stored
        // under those names.
        StringBuilder where = new StringBuilder();
        String[] args = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            where.append(i == 0 ? "" : " AND ").append(keys[i]).append("=?");
            args[i] = values.getAsString(keys[i]);
        }
        // update returns the number of rows changed, and only 0 leads to an insert. If several
        // rows match the keys, all of them are overwritten and none is added. The two calls run as
        // separate statements, with no transaction here.
        if (db.update(table, values, where.toString(), args) == 0) {
            db.insert(table, null, values);
        }
    }

    /** Opens the database, creating its tables on first use. */
    public void createTables() throws SQLException {
        open();
    }

    /** Speakers of that flag (0 = native, 1 = not), columns in table order; speakerData is column 2. */
    public Cursor getTable(int isNative) {
        // Rows of every conference are returned, since the conference column is not filtered.
        return database.query("speaker", null, "speakerisNative=?", new String[]{String.valueOf(isNative)}, null, null, null);
    }

    public void insertSpeaker(String conference, String speakerId, String speakerData, int isNative) {
        ContentValues values = new ContentValues();
        values.put("conference", conference);
        values.put("speaker_id", speakerId);
        values.put("speakerData", speakerData);
        values.put("speakerisNative", isNative);
        // Keyed only on speaker_id, so a speaker sent again with another isNative flag or
        // conference is updated in place.
        upsert(database, "speaker", values, "speaker_id");
    }

    public void deleteSpeaker(String speakerId) {
        database.delete("speaker", "speaker_id=?", new String[]{speakerId});
    }

    /** The caller closes the cursor. */
    public Cursor getMeal(String mealId) {
        return database.query("meals", null, "mealId=?", new String[]{mealId}, null, null, null);
    }

    public void insertMeal(long date, String items, String conference, String mealId, String type, long startTime, long endTime) {
        ContentValues values = new ContentValues();
        values.put("conference", conference);
        values.put("mealId", mealId);
        values.put("mealItem", items);
        values.put("mealType", type);
        values.put("startDate", startTime);
        values.put("endDate", endTime);
        values.put("mealDate", date);
        database.insert("meals", null, values);
    }

    public void deleteMeal(String mealId) {
        database.delete("meals", "mealId=?", new String[]{mealId});
    }

    public void insertQuestionCategory(String conference, String categoryId, String data, int totalQuestions,
                                       int attended, int rightAnswers, int totalTime, int answerSubmit) {
        ContentValues values = new ContentValues();
        values.put(CATEGORY_ID, categoryId);
        values.put(CATEGORY_CONFERENCE, conference);
        values.put(CATEGORY_DATA, data);
        values.put(CATEGORY_TOTAL_QUETSION, totalQuestions);
        values.put(CATEGORY_ATTENDED_QUETSION, attended);
        values.put(CATEGORY_RIGHT_ANSWER, rightAnswers);
        values.put(CATEGORY_TOTAL_TIME, totalTime);
        values.put(CATEGORY_ANSWER_SUBMIT, answerSubmit);
        // Keyed on the category id; a re-sync also overwrites the stored counters, including
        // attended and answerSubmit.
        upsert(database, TABLE_CATEGORY, values, CATEGORY_ID);
    }

    public void setCategoryAttended(String categoryId, int attended) {
        ContentValues values = new ContentValues();
        values.put(CATEGORY_ATTENDED_QUETSION, attended);
        // Changes only the attended count and leaves the other counters as stored.
        database.update(TABLE_CATEGORY, values, CATEGORY_ID + "=?", new String[]{categoryId});
    }

    /** Removes the category and its questions. */
    public void deleteQuestionCategory(String categoryId) {
        database.delete(TABLE_CATEGORY, CATEGORY_ID + "=?", new String[]{categoryId});
        database.delete(TABLE_ANSWER, ANSWER_CATEGORY_ID + "=?", new String[]{categoryId});
    }

    /** answer is the correct option's number, "0" while unknown; userAnswer "0" while unanswered. */
    public void insertQuestion(String categoryId, String questionId, String question, String answer,
                               String options, String userAnswer, String isRight) {
        ContentValues values = new ContentValues();
        values.put(ANSWER_CATEGORY_ID, categoryId);
        values.put(ANSWER_QUESTION_ID, questionId);
        values.put(ANSWER_QUESTION, question);
        values.put(ANSWER, answer);
        values.put(ANSWER_DATA, options);
        values.put(USER_ANSWER, userAnswer);
        values.put(IS_RIGHT, isRight);
        // Keyed on the question id alone; a re-sync replaces userAnswer and isRight with the
        // values passed in.
        upsert(database, TABLE_ANSWER, values, ANSWER_QUESTION_ID);
    }

    /** Columns in table order: category_id, quetion_id, quetion, answer, answer_data, user_answer, is_right. */
    public Cursor getQuestions() {
        return database.query(TABLE_ANSWER, null, null, null, null, null, null);
    }

    public void updateAnswer(String questionId, String userAnswer, String isRight) {
        ContentValues values = new ContentValues();
        values.put(USER_ANSWER, userAnswer);
        values.put(IS_RIGHT, isRight);
        // Does nothing when no row has that question id; the category counters are not touched
        // here.
        database.update(TABLE_ANSWER, values, ANSWER_QUESTION_ID + "=?", new String[]{questionId});
    }

    public void deleteQuestion(String questionId) {
        database.delete(TABLE_ANSWER, ANSWER_QUESTION_ID + "=?", new String[]{questionId});
    }

    public Cursor getAttachments() {
        return database.query(TABLE_ATTACHMENT, null, null, null, null, null, null);
    }

    /** Newest first; notify_date holds epoch millis as text. */
    public Cursor getNotifications() {
        // The cast makes the sort numeric: compared as text, "999" would rank above "1000" in
        // descending order.
        return database.query("notification", null, null, null, null, null, "CAST(notify_date AS INTEGER) DESC");
    }

    public void deleteAll() {
        // Clears only these content tables; events, notes, tags, delegates and the rating tables
        // are cleared by the deleteAll of their own adapters.
        for (String table : new String[]{"Conference", "community", "speaker", "meals", TABLE_CATEGORY,
                TABLE_ANSWER, TABLE_ATTACHMENT, "exhibitors", "notification"}) {
            clearTable(table);
        }
    }
}
