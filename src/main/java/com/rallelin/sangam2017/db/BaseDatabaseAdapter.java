/*
 * Holds the SQLite schema that the app's table adapters share, plus the open, close and wipe
 * operations they inherit. A caller builds an adapter with a Context and calls open(), which
 * creates a DbHelper and gets a writable database. Subclass queries then go through the public
 * database field until close() is called. The nested DbHelper creates every table on a fresh
 * install; on a version change it rebuilds only the committee table and resets the stored
 * last-sync value. The column-name constants here are used by the CREATE TABLE code, so queries
 * and schema use the same names.
 */
package com.rallelin.sangam2017.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rallelin.sangam2017.AsyncTask.GetLastSyncTask;
import com.rallelin.sangam2017.Util.UserDataPreferences;

import java.sql.SQLException;

/**
 * Subclasses such as CommitteeDbAdapter add table-specific queries on top of the database field,
 * which stays null until open() has run.
 */
public class BaseDatabaseAdapter {

    /**
     * Writable handle taken from dbHelper; subclasses run all their SQL through it.
     */
    public SQLiteDatabase database;

    public DbHelper dbHelper;

    /**
     * Static, so every adapter instance shares one context: each constructor call overwrites it,
     * and DbHelper.onUpgrade reads it to reach preferences and the sync task.
     */
    public static Context appContext;

    /**
     * Only stores the context; no database work happens until open().
     */
    public BaseDatabaseAdapter (Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Creates a new DbHelper on each call. The first getWritableDatabase call on a device runs
     * onCreate, and a stored version lower than DB_VERSION runs onUpgrade before the handle is
     * returned. Returning this lets a caller chain the call, as in new
     * CommitteeDbAdapter(ctx).open().
     */
    public BaseDatabaseAdapter open() throws SQLException {
        this.dbHelper = new DbHelper(appContext);
        this.database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes through the helper, which closes the database it opened; calling this before open()
     * throws NullPointerException because dbHelper is still null.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * DELETE without a WHERE clause removes every row but keeps the table and its columns. The
     * name goes into the SQL text as is, so it must name an existing table, or execSQL throws an
     * SQLiteException.
     */
    public void clearTable (String tableName) {
        database.execSQL("DELETE FROM "+tableName);
    }

    /**
     * Empties the same 19 tables that DbHelper.onCreate creates and leaves the schema in place; a
     * table added to onCreate must also be added here or its rows survive the wipe.
     */
    public void clearAllTables() {
        clearTable("events");
        clearTable("tags");
        clearTable("notes");
        clearTable("Conference");
        clearTable("community");
        clearTable("speaker");
        clearTable("meals");
        clearTable(TABLE_CATEGORY);
        clearTable(TABLE_ANSWER);
        clearTable(TABLE_ATTACHMENT);
        clearTable(TABLE_DELEGATES);
        clearTable(CommitteeDbAdapter.TABLE_COMMITTEE);
        clearTable("exhibitors");
        clearTable("iplGrp");
        clearTable("speakerRating");
        clearTable("grpRating");
        clearTable("iplSpeaker");
        clearTable("iplRatingParams");
        clearTable("notification");
    }

    //Attachment Table
    public final static String TABLE_ATTACHMENT = "attachment", ATTACHMENT_ID = "attachment_id",
            ATTACHMENT_NAME = "attachment_name", ATTACHMENT_DESC = "attachment_desc",
            ATTACHMENT_PATH = "attachment_path", ATTACHMENT_FILE = "attachment_file",
            ATTACHMENT_TYPE = "attachment_type", IS_DOWNLOADED = "is_downloaded",
            ATTACHMENT_PROGRESS = "attachment_progress";


    //Category Table
    public final static String TABLE_CATEGORY = "category", CATEGORY_ID = "category_id",
            CATEGORY_CONFERENCE = "conference", CATEGORY_DATA = "category_data",
            CATEGORY_TOTAL_QUETSION = "tatal_quetion", CATEGORY_ATTENDED_QUETSION = "attended_quiz",
            CATEGORY_RIGHT_ANSWER = "right_answer", CATEGORY_TOTAL_TIME = "total_time",
            CATEGORY_ANSWER_SUBMIT = "answer_submit";

    /**
     * File name that SQLiteOpenHelper opens; a different name would make the app start on a new
     * file built through onCreate.
     */
    public final static String DATABASE_NAME = "conference";

    /**
     * Column names for the delegates table, used by createDelegatesTable; CONTACT1, EDUCATION and
     * the country codes lack the DELEGATES prefix but belong to the same table.
     */
    public final static String TABLE_DELEGATES = "delegates",
            DELEGATES_NAME = "name",DELEGATES_CONTACT = "contact",CONTACT1 = "contact1",
            DELEGATES_EMAIL = "email",DELEGATES_IMAGE = "image",DELEGATES_REQ_FROM = "reqFrom",
            DELEGATES_REQ_To = "reqTo",DELEGATES_REG_ID = "registration_id",DELEGATES_CITY = "city",
            COUNTRY_CODE = "countryCode",COUNTRY_ISO_CODE = "countryIsoCode",
            EDUCATION = "education",DELEGATES_ID = "id",DELEGATES_SHARE_ID = "shareId",
            DELEGATES_STATUS = "status",DELEGATES_UPDATED_AT = "updatedAt";

    /**
     * ANSWER_CATEGORY_ID and CATEGORY_ID both map to "category_id", so the answer and category
     * tables share that column name.
     */
    public final static String TABLE_ANSWER = "answer", ANSWER_CATEGORY_ID = "category_id",
            ANSWER_QUESTION_ID = "quetion_id", ANSWER_QUESTION = "quetion", ANSWER = "answer",
            ANSWER_DATA = "answer_data", USER_ANSWER = "user_answer", IS_RIGHT = "is_right";

    /**
     * Schema version passed to DbHelper; raising it makes every existing install run onUpgrade the
     * next time open() is called.
     */
    private static final int DB_VERSION = 6;

    /**
     * Static nested class, so it holds no reference to an adapter instance and reads appContext
     * through the outer static field.
     */
    public static class DbHelper extends SQLiteOpenHelper{
        public DbHelper(Context context) {
            super(context, DATABASE_NAME, null,DB_VERSION);
        }


        /**
         * Runs only when the database file has no schema yet, creating every table in one pass; a
         * new or changed table here does not reach existing installs unless onUpgrade also creates
         * it.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            createConferenceTable(db);
            createCommunityTable(db);
            createSpeakerTable(db);
            createDelegatesTable(db);
            createMealsTable(db);
            createEventsTable(db);
            createCategoryTable(db);
            createAnswerTable(db);
            createAttachmentTable(db);
            createExhibitorsTable(db);
            createCommitteeTable(db);
            createTagsTable(db);
            createIplGrpTable(db);
            createGrpRatingTable(db);
            createIplSpeakerTable(db);
            createSpeakerRatingTable(db);
            createIplRatingParamsTable(db);
            createNotesTable(db);
            createNotificationTable(db);
        }

        /**
         * No column is declared as a key, so inserting the same exhibitor id twice gives two rows
         * unless the writer checks first; the same holds for every table here without a PRIMARY
         * KEY.
         */
        private void createExhibitorsTable(SQLiteDatabase db) {
            String CREATE_TABLE = "CREATE TABLE " + "exhibitors" + '('
                    + "id" + " TEXT,"
                    + "exhibitorName" + " TEXT,"
                    + "exhibitorDesc" + " TEXT,"
                    + "exhibitorImages" + " TEXT,"
                    + "exhibitorContact" + " TEXT,"
                    + "exhibitorEmail" + " TEXT,"
                    + "exhibitorUrl" + " TEXT,"
                    + "exhibitorSeq" + " INTEGER,"
                    + "exhibitorFloorPlan" + " TEXT,"
                    + "exhibitorTags" + " TEXT "
                    + ')';
            db.execSQL(CREATE_TABLE);
        }

        private void createDelegatesTable(SQLiteDatabase db) {
            // updatedAt is declared LONG, which SQLite's type-affinity rules give NUMERIC
            // affinity; status is INTEGER and every other delegate column is TEXT.
            String CREATE_TABLE = "CREATE TABLE " + TABLE_DELEGATES + '('
                    + DELEGATES_NAME + " TEXT,"
                    + DELEGATES_CONTACT + " TEXT,"
                    + DELEGATES_EMAIL + " TEXT,"
                    + DELEGATES_IMAGE + " TEXT,"
                    + EDUCATION + " TEXT,"
                    + CONTACT1 + " TEXT,"
                    + DELEGATES_REG_ID + " TEXT,"
                    + DELEGATES_CITY + " TEXT,"
                    + COUNTRY_CODE + " TEXT,"
                    + COUNTRY_ISO_CODE + " TEXT,"
                    + DELEGATES_REQ_FROM + " TEXT,"
                    + DELEGATES_REQ_To + " TEXT,"
                    + DELEGATES_ID + " TEXT,"
                    + DELEGATES_SHARE_ID + " TEXT,"
                    + DELEGATES_STATUS + " INTEGER,"
                    + DELEGATES_UPDATED_AT + " LONG "
                    + ')';
            db.execSQL(CREATE_TABLE);
        }

        private void createCommitteeTable(SQLiteDatabase db) {
            // Column order matches CommitteeDbAdapter.memberColumns. onUpgrade also calls this
            // after dropping the table, so this is the only table whose schema changes reach
            // existing installs.
            String CREATE_TABLE = "CREATE TABLE " + CommitteeDbAdapter.TABLE_COMMITTEE + '('
                    + CommitteeDbAdapter.MEMBER_NAME + " TEXT,"
                    + CommitteeDbAdapter.MEMBER_CONTACT + " TEXT,"
                    + CommitteeDbAdapter.MEMBER_EMAIL + " TEXT,"
                    + CommitteeDbAdapter.MEMBER_IMAGE + " TEXT,"
                    + CommitteeDbAdapter.MEMBER_EDUCATION + " TEXT,"
                    + CommitteeDbAdapter.MEMBER_CONTACT_1 + " TEXT,"
                    + CommitteeDbAdapter.MEMBER_ID + " TEXT,"
                    + CommitteeDbAdapter.MEMBER_RANK + " INTEGER, "
                    + CommitteeDbAdapter.MEMBER_TAGS + " TEXT, "
                    + CommitteeDbAdapter.MEMBER_DATA + " TEXT "
                    + ')';
            db.execSQL(CREATE_TABLE);
        }

        private void createTagsTable(SQLiteDatabase db) {
            // SQLite has no boolean type, so flags such as isSelected are stored in INTEGER
            // columns.
            String CREATE_TABLE = "CREATE TABLE " + "tags" + '('
                    + "id" + " TEXT,"
                    + "tagId" + " TEXT,"
                    + "tagType" + " INTEGER,"
                    + "name" + " TEXT,"
                    + "isSelected" + " INTEGER,"
                    + "color_has" + " TEXT,"
                    + "color_rgb" + " TEXT"
                    + ')';
            db.execSQL(CREATE_TABLE);
        }

        private void createConferenceTable(SQLiteDatabase db) {
            // id is an INTEGER PRIMARY KEY AUTOINCREMENT, an alias for the rowid that SQLite
            // assigns on insert and does not reuse after a delete; it is the only key column in
            // this table.
            String CREATE_TABLE = "CREATE TABLE " + "Conference" + '('
                    + "id" +" INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "conferenceData" + " TEXT,"
                    + "identifier" +" TEXT ,"
                    + "startDate" +" INTEGER ,"
                    + "endDate" + " INTEGER "
                    + ')';
            db.execSQL(CREATE_TABLE);

        }

        private void createCommunityTable(SQLiteDatabase db) {
            String CREATE_TABLE = "CREATE TABLE " + "community" + '('
                    + "communityId" + " TEXT,"
                    + "conference" + " TEXT,"
                    + "communityData" + " TEXT "
                    + ')';
            db.execSQL(CREATE_TABLE);

        }

        /**
         * Speaker rows are tied to a conference through the conference text column, and
         * speakerisNative is an INTEGER flag.
         */
        private void createSpeakerTable(SQLiteDatabase db) {
            String CREATE_TABLE = "CREATE TABLE " + "speaker" + '('
                    + "conference" + " TEXT,"
                    + "speaker_id" + " TEXT,"
                    + "speakerData" + " TEXT,"
                    + "speakerisNative" + " INTEGER "
                    + ')';
            db.execSQL(CREATE_TABLE);

        }

        /**
         * mealPrice is TEXT while the three date columns are INTEGER, so prices compare as strings
         * in ORDER BY.
         */
        private void createMealsTable(SQLiteDatabase db) {
            String CREATE_TABLE = "CREATE TABLE " + "meals" + '('
                    + "conference" + " TEXT,"
                    + "mealId" + " TEXT, "
                    + "mealItem" + " TEXT,"
                    + "mealPrice" + " TEXT,"
                    + "mealType" + " TEXT,"
                    + "startDate" + " INTEGER,"
                    + "endDate" + " INTEGER,"
                    + "mealDate" + " INTEGER "
                    + ')';
            db.execSQL(CREATE_TABLE);

        }

        private void createEventsTable(SQLiteDatabase db) {
            // Widest table here: rescheduled times sit in newStartTime and newEndTime beside
            // startTime and endTime, and sync state is kept per row in isSynced and
            // isRattingSynced.
            String CREATE_TABLE = "CREATE TABLE " + "events" + '('
                    + "conferenceId" + " TEXT,"
                    + "eventId" + " TEXT, "
                    + "title" + " TEXT, "
                    + "date" + " INTEGER, "
                    + "startTime" + " INTEGER, "
                    + "endTime" + " INTEGER, "
                    + "desc" + " TEXT, "
                    + "image" + " TEXT, "
                    + "address" + " TEXT, "
                    + "speakers" + " TEXT, "
                    + "newStartTime" + " INTEGER, "
                    + "newEndTime" + " INTEGER, "
                    + "note" + " TEXT, "
                    + "isCancelled" + " INTEGER, "
                    + "canAttend" + " INTEGER, "
                    + "isAttending" + " INTEGER, "
                    + "isSynced" + " INTEGER, "
                    + "calendarId" + " INTEGER, "
                    + "link" + " TEXT, "
                    + "address_id" + " TEXT, "
                    + "ratting" + " INTEGER, "
                    + "comment_event" + " TEXT, "
                    + "isRattingSynced" + " INTEGER, "
                    + "tags" + " TEXT, "
                    + "hall" + " TEXT,"
                    + "parentId" + " TEXT,"
                    + "convenor" + " TEXT,"
                    + "coConvenor" + " TEXT,"
                    + "chairman" + " TEXT,"
                    + "coChairman" + " TEXT,"
                    + "moderator" + " TEXT, "
                    + "eventNotes" + " TEXT, "
                    + "isSpecial" + " INTEGER "
                    + ')';
            db.execSQL(CREATE_TABLE);

        }

        /**
         * Public, unlike most create methods here, so code outside DbHelper can call it. The
         * statement has no IF NOT EXISTS, so running it when the table already exists makes
         * execSQL throw.
         */
        public void createCategoryTable(SQLiteDatabase db) {
            String CREATE_TABLE = "CREATE TABLE " + TABLE_CATEGORY + '('
                    + CATEGORY_ID + " TEXT,"
                    + CATEGORY_CONFERENCE + " TEXT,"
                    + CATEGORY_DATA + " TEXT,"
                    + CATEGORY_TOTAL_QUETSION + " INTEGER,"
                    + CATEGORY_ATTENDED_QUETSION + " INTEGER,"
                    + CATEGORY_RIGHT_ANSWER + " INTEGER,"
                    + CATEGORY_TOTAL_TIME + " INTEGER, "
                    + CATEGORY_ANSWER_SUBMIT + " INTEGER"
                    + ')';
            db.execSQL(CREATE_TABLE);
        }


        public void createAnswerTable(SQLiteDatabase db) {
            String CREATE_TABLE = "CREATE TABLE " + TABLE_ANSWER + '('
                    + ANSWER_CATEGORY_ID + " TEXT,"
                    + ANSWER_QUESTION_ID + " TEXT,"
                    + ANSWER_QUESTION + " TEXT,"
                    + ANSWER + " TEXT,"
                    + ANSWER_DATA + " TEXT,"
                    + USER_ANSWER + " TEXT, "
                    + IS_RIGHT + " TEXT"
                    + ')';
            db.execSQL(CREATE_TABLE);
        }

        /**
         * ATTACHMENT_PROGRESS and IS_DOWNLOADED are the only INTEGER columns; all other attachment
         * fields are TEXT.
         */
        public void createAttachmentTable(SQLiteDatabase db) {
            String CREATE_TABLE = "CREATE TABLE " + TABLE_ATTACHMENT + '('
                    + ATTACHMENT_ID + " TEXT,"
                    + ATTACHMENT_NAME + " TEXT,"
                    + ATTACHMENT_DESC + " TEXT,"
                    + ATTACHMENT_PATH + " TEXT,"
                    + ATTACHMENT_FILE + " TEXT,"
                    + ATTACHMENT_TYPE + " TEXT,"
                    + ATTACHMENT_PROGRESS + " INTEGER, "
                    + IS_DOWNLOADED + " INTEGER"
                    + ')';
            db.execSQL(CREATE_TABLE);
        }

        private void createIplGrpTable(SQLiteDatabase db) {
            String CREATE_TABLE = "CREATE TABLE " + "iplGrp" + '('
                    + "grpId" + " TEXT,"
                    + "grpName" + " TEXT,"
                    + "date" + " INTEGER,"
                    + "is_custom_active" + " INTEGER,"
                    + "start_time" + " INTEGER,"
                    + "end_time" + " INTEGER,"
                    + "duration" + " INTEGER,"
                    + "allow_date_time" + " INTEGER,"
                    + "is_attended" + " INTEGER"
                    + ')';
            db.execSQL(CREATE_TABLE);

        }
        private void createGrpRatingTable(SQLiteDatabase db) {
            // Id is an autoincrement key, so each insert makes a new row even for a grpId and
            // paramId pair already present; is_synced is an INTEGER flag kept per rating.
            String CREATE_TABLE = "CREATE TABLE " + "grpRating" + '('
                    + "Id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "grpId" + " TEXT,"
                    + "paramId" + " TEXT,"
                    + "ratings" + " INTEGER, "
                    + "is_synced" + " INTEGER "
                    + ')';
            db.execSQL(CREATE_TABLE);

        }

        private void createSpeakerRatingTable(SQLiteDatabase db) {
            // Same layout as grpRating with a speakerId column added.
            String CREATE_TABLE = "CREATE TABLE " + "speakerRating" + '('
                    + "Id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "grpId" + " TEXT,"
                    + "speakerId" + " TEXT,"
                    + "paramId" + " TEXT,"
                    + "ratings" + " INTEGER, "
                    + "is_synced" + " INTEGER "
                    + ')';
            db.execSQL(CREATE_TABLE);

        }

        private void createIplSpeakerTable(SQLiteDatabase db) {
            // Id here is a plain TEXT column with no key, unlike the Id columns of the rating
            // tables.
            String CREATE_TABLE = "CREATE TABLE " + "iplSpeaker" + '('
                    + "Id" + " TEXT,"
                    + "speakerId" + " TEXT,"
                    + "speakerName" + " TEXT,"
                    + "speakerData" + " TEXT "
                    + ')';
            db.execSQL(CREATE_TABLE);

        }

        private void createIplRatingParamsTable(SQLiteDatabase db) {
            String CREATE_TABLE = "CREATE TABLE " + "iplRatingParams" + '('
                    + "paramID" + " TEXT,"
                    + "paramType" + " INTEGER,"
                    + "paramName" + " TEXT "
                    + ')';
            db.execSQL(CREATE_TABLE);

        }

        private void createNotesTable(SQLiteDatabase db) {
            String CREATE_TABLE = "CREATE TABLE " + "notes" + '('
                    + "notesEventId" + " TEXT,"
                    + "Event_Name" + " TEXT,"
                    + "notes" + " TEXT, "
                    + "isNoteSynced" + " INTEGER, "
                    + "isNoteDeleted" + " INTEGER "
                    + ')';
            db.execSQL(CREATE_TABLE);

        }

        private void createNotificationTable(SQLiteDatabase db) {
            // notify_date is TEXT, unlike the INTEGER date columns of the other tables.
            String CREATE_TABLE = "CREATE TABLE " + "notification" + '('
                    + "id" + " TEXT, "
                    + "module" + " INTEGER, "
                    + "message" + " TEXT, "
                    + "data" + " TEXT, "
                    + "notify_date" + " TEXT "
                    + ')';
            db.execSQL(CREATE_TABLE);

        }

        /**
         * Ignores oldVersion and newVersion: any upgrade drops and recreates only the committee
         * table, so its rows are lost while every other table keeps its schema and data. It then
         * passes 1 to UserDataPreferences.setLastSync and constructs a GetLastSyncTask with the
         * shared appContext and true. appContext is already set here, because the constructor runs
         * before open() can trigger this method.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            //upgrade comittee table
            db.execSQL("DROP TABLE IF EXISTS "+ CommitteeDbAdapter.TABLE_COMMITTEE);
            createCommitteeTable(db);

            UserDataPreferences.setLastSync(appContext, 1);
            new GetLastSyncTask(appContext, true);
        }
    }
}
