/*
 * Exercises the data sync against an API server loaded from stubs/data.json. Before each test the
 * server starts, user 101 is marked signed in through preferences and the app database is opened,
 * so its tables can be read back as text. Sync runs either directly through TestSupport.sync,
 * which waits for the task to finish, or by starting the main activity, after which tests poll
 * with waitUntil. Records are changed with server put and delete between syncs to check that later
 * syncs apply only changes and deletions, that local edits reach the server, that a deleted user
 * wipes all data and that an older database version forces a full sync.
 */
package com.rallelin.sangam2017;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.conferenceapi.ConferenceApiServer;
import com.rallelin.sangam2017.DashBoardData.DashBoard;
import com.rallelin.sangam2017.Util.AppPreferences;
import com.rallelin.sangam2017.Util.NetworkChangeReceiver;
import com.rallelin.sangam2017.Util.UserDataPreferences;
import com.rallelin.sangam2017.db.CommitteeDbAdapter;
import com.rallelin.sangam2017.db.CommonTables;
import com.rallelin.sangam2017.loginandupdate.LoginActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static com.rallelin.sangam2017.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ConferenceApiServer server;
    /**
     * Opened in setUp and closed in tearDown; a test that closes it must assign a newly opened
     * handle here before it ends.
     */
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        server = ConferenceApiServer.start(new File("stubs/data.json"));
        TestSupport.signIn(app);
        CommonTables tables = new CommonTables(app);
        tables.open();
        db = tables.database;
    }

    @After
    public void tearDown() {
        db.close();
        server.stop();
    }

    /**
     * Joins the columns of a row with commas and the rows with semicolons, so rows (a,1),(b,2)
     * give "a,1;b,2". A SQL NULL prints as "null", and an empty result gives "".
     */
    private String rows(String sql) {
        StringBuilder out = new StringBuilder();
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) out.append(i == 0 ? "" : ",").append(c.getString(i));
            out.append(c.isLast() ? "" : ";");
        }
        c.close();
        return out.toString();
    }

    @Test
    public void signedInStartShowsDashboardAndSyncs() throws Exception {
        MainActivityOld activity = Robolectric.buildActivity(MainActivityOld.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.nav_contentframe) instanceof DashBoard);
        // The last-sync preference reads 1 until a sync completes, so this waits for the sync the
        // activity started on its own.
        waitUntil(() -> UserDataPreferences.getLastSync(app) != 1L);
        assertEquals("5", rows("SELECT COUNT(*) FROM events"));
    }

    @Test
    public void firstSyncFillsEveryTable() throws Exception {
        // Seeds the cache preferences so the check further down can show that a full sync clears
        // them.
        app.getSharedPreferences(UserDataPreferences.CACHE_PREFS, 0).edit().putString("cached", "before").commit();
        TestSupport.sync(app);
        // The LEFT JOIN lists each event with its tagType 1 links in insertion order; ev5 has no
        // link, so its tagId is null.
        assertEquals("ev1,1,1,59427c0a4111d01e7cef10e6;ev2,2,1,59427d244111d01e7cef10e5;ev2,2,1,59427ab44111d01e7cef10e4;"
                        + "ev3,3,1,59427d244111d01e7cef10e5;ev3,3,1,59427c0a4111d01e7cef10e6;ev4,2,1,59427ab44111d01e7cef10e4;ev5,1,1,null",
                rows("SELECT eventId,isSpecial,isCancelled,tagId FROM events LEFT JOIN tags ON id=eventId AND tagType=1"
                        + " ORDER BY eventId,tags.rowid"));
        assertEquals("ev1,0;ev2,1;ev3,1;ev4,1;ev5,1", rows("SELECT eventId,isAttending FROM events ORDER BY eventId"));
        // The note text is expected both in the notes table and copied into the event's eventNotes
        // column.
        assertEquals("ev1,Opening Ceremony,Collect the delegate kit at the desk.,Collect the delegate kit at the desk.",
                rows("SELECT notesEventId,Event_Name,notes,eventNotes FROM notes JOIN events ON eventId=notesEventId"));
        assertEquals("meal1,Lunch,conf2017;meal2,Breakfast,conf2017",
                rows("SELECT mealId,mealType,conference FROM meals ORDER BY mealId"));
        assertEquals("cat1,1", rows("SELECT category_id,attended_quiz FROM category"));
        assertEquals("q1,2,2,1;q2,1,0,0;q3,0,0,0", rows("SELECT quetion_id,answer,user_answer,is_right FROM answer ORDER BY quetion_id"));
        assertEquals("m1,2;m2,1;m3,3", rows("SELECT CommitteeId,CommitteeRank FROM committee ORDER BY CommitteeId"));
        assertEquals("sp1,0;sp2,0;sp3,1", rows("SELECT speaker_id,speakerisNative FROM speaker ORDER BY speaker_id"));
        assertEquals("rp1,1,Content;rp2,2,Presentation", rows("SELECT * FROM iplRatingParams ORDER BY paramID"));
        assertEquals("grp1,Young Surgeons Round,10|grp1,isp1,Dr. Kiran Das|grp1,isp1,rp2,4|grp1,rp1,5",
                rows("SELECT grpId,grpName,duration FROM iplGrp") + "|" + rows("SELECT Id,speakerId,speakerName FROM iplSpeaker")
                        + "|" + rows("SELECT grpId,speakerId,paramId,ratings FROM speakerRating")
                        + "|" + rows("SELECT grpId,paramId,ratings FROM grpRating"));
        assertEquals("59427ab44111d01e7cef10e4,Workshop,#43A047;59427c0a4111d01e7cef10e6,Social,#FB8C00;59427d244111d01e7cef10e5,Scientific,#1E88E5",
                rows("SELECT tagId,name,color_has FROM tags WHERE tagType=0 ORDER BY tagId"));
        assertEquals("Example Medical Conference 2017", UserDataPreferences.getConferenceDetail(app, UserDataPreferences.TITLE));
        assertEquals("Hall B", new org.json.JSONArray(UserDataPreferences.getLocations(app)).getJSONObject(1).getString("name"));
        // Read with a default of true, so the assertion fails if sync never wrote the flag as well
        // as when it wrote true.
        assertFalse(app.getSharedPreferences(AppPreferences.PREFS_NAME, 0).getBoolean("skip_login_otp_auth", true));
        assertEquals(AppPreferences.VIEW_PARENT_CHILD, AppPreferences.getEventViewType(app));
        assertTrue(app.getSharedPreferences(UserDataPreferences.CACHE_PREFS, 0).getAll().isEmpty());
        // The last sync must be a real timestamp from the last minute, not the unset value 1.
        assertTrue(UserDataPreferences.getLastSync(app) > System.currentTimeMillis() - 60000);
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("syncBroadcast", broadcast.getAction());
        assertTrue(broadcast.getBooleanExtra("isUpdated", false));
    }

    @Test
    public void overlapChangesReachTheServerAndComeBack() throws Exception {
        // The first sync loads the data; processPending then sends the local changes that are
        // still marked unsynced.
        TestSupport.sync(app);
        new NetworkChangeReceiver().processPending(app);
        // Pending sends run in the background; the wait ends once no event row is still marked
        // isSynced=0.
        waitUntil(() -> "0".equals(rows("SELECT COUNT(*) FROM events WHERE isSynced=0")));
        assertTrue(server.willAttend(TestSupport.USER, "ev1"));
        assertFalse(server.willAttend(TestSupport.USER, "ev2"));
        // A local title edit that the next sync is expected to overwrite with the server's
        // "Keynote Lecture".
        db.execSQL("UPDATE events SET title='here' WHERE eventId='ev2'");
        TestSupport.sync(app);
        assertEquals("ev1,0,Opening Ceremony;ev2,1,Keynote Lecture",
                rows("SELECT eventId,isAttending,title FROM events WHERE eventId IN ('ev1','ev2') ORDER BY eventId"));
    }

    @Test
    public void laterSyncBringsOnlyChangesAndDeletions() throws Exception {
        // Records added before the first sync, so that later deletions have local rows to remove.
        server.put("category", new JSONObject("{id:cat2,conference:conf2017,name:Second}"));
        server.put("ipl", new JSONObject("{id:grp2,name:Two,speakers:[{id:isp2,group:grp2,speaker:B,content:C,rating:[]}],"
                + "rating:[{group:grp2,rating_param:rp1,rate:3}]}"));
        TestSupport.sync(app);
        // Local delegates 102 and 103: the server deletes user 102, so only 103 should remain.
        db.execSQL("INSERT INTO delegates (id) VALUES ('102'),('103')");
        // sp2 is not changed on the server, so this local value must survive a sync that only
        // brings changes.
        db.execSQL("UPDATE speaker SET speakerData='here' WHERE speaker_id='sp2'");
        // Each entry is collection, record id, field and new value, applied to the server's copy
        // of that record.
        for (String[] change : new String[][]{{"event", "ev3", "title", "Changed"}, {"meal", "meal1", "type", "Dinner"},
                {"queAns", "q2", "que", "Changed"}, {"community", "m1", "name", "Changed"}, {"speaker", "sp1", "name", "Changed"},
                {"ipl_setting", "rp2", "rating_param", "Changed"}, {"tagColors", "59427c0a4111d01e7cef10e6", "color_has", "#000000"}}) {
            server.put(change[0], server.get(change[0], change[1]).put(change[2], change[3]));
        }
        String[][] deletions = {{"event", "ev5"}, {"meal", "meal2"}, {"queAns", "q3"}, {"category", "cat2"}, {"speaker", "sp3"},
                {"community", "m3"}, {"ipl_speaker", "isp1"}, {"ipl", "grp2"}, {"ipl_setting", "rp1"}, {"eventNote", "note1"},
                {"user", "102"}, {"tagColors", "59427ab44111d01e7cef10e4"}};
        for (String[] d : deletions) server.delete(d[0], d[1]);
        TestSupport.sync(app);
        assertEquals("ev1,Opening Ceremony;ev2,Keynote Lecture;ev3,Changed;ev4,Imaging Case Reviews",
                rows("SELECT eventId,title FROM events ORDER BY eventId"));
        assertEquals("meal1,Dinner", rows("SELECT mealId,mealType FROM meals"));
        assertEquals("cat1|q1,Which imaging method do you use most?;q2,Changed", rows("SELECT category_id FROM category")
                + "|" + rows("SELECT quetion_id,quetion FROM answer ORDER BY quetion_id"));
        assertEquals("m1,Changed;m2,Dr. Priya Nair", rows("SELECT CommitteeId,Committeename FROM committee ORDER BY CommitteeId"));
        // The CASE reduces the speaker's stored data to 'Changed' when it contains the new name,
        // and shows sp2's untouched local value as it is.
        assertEquals("sp1,Changed;sp2,here", rows("SELECT speaker_id,CASE WHEN speakerData LIKE '%\"Changed\"%'"
                + " THEN 'Changed' ELSE speakerData END FROM speaker ORDER BY speaker_id"));
        // Expected segments, separated by bars: rp2 renamed; only grp1 left; no IPL speakers and
        // no speaker ratings once isp1 is gone; grp1's rp1 rating kept; zero notes in either
        // place; delegate 103.
        assertEquals("rp2,Changed|grp1|||grp1,rp1,5|0|103", rows("SELECT paramID,paramName FROM iplRatingParams") + "|"
                + rows("SELECT grpId FROM iplGrp") + "|" + rows("SELECT speakerId FROM iplSpeaker") + "|"
                + rows("SELECT speakerId FROM speakerRating") + "|" + rows("SELECT grpId,paramId,ratings FROM grpRating")
                + "|" + rows("SELECT (SELECT COUNT(*) FROM notes)+(SELECT COUNT(*) FROM events WHERE eventNotes IS NOT NULL)") + "|" + rows("SELECT id FROM delegates"));
        // The deleted tag colour row is gone and the changed one reads #000000.
        assertEquals("59427c0a4111d01e7cef10e6,#000000;59427d244111d01e7cef10e5,#1E88E5",
                rows("SELECT tagId,color_has FROM tags WHERE tagType=0 ORDER BY tagId"));
    }

    @Test
    public void userGoneWipesEverythingAndSignsOut() throws Exception {
        TestSupport.sync(app);
        db.execSQL("INSERT INTO delegates (id) VALUES ('103')");
        db.execSQL("INSERT INTO notification (id) VALUES ('n1')");
        // Deletes the signed-in user 101 on the server; starting the main activity then runs a
        // sync that finds the user gone.
        server.delete("user", "101");
        MainActivityOld activity = Robolectric.buildActivity(MainActivityOld.class).setup().get();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Every app table must be empty, local-only rows included; SQLite's own tables and
        // android_metadata are left out.
        Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite%'"
                + " AND name<>'android_metadata'", null);
        while (tables.moveToNext()) assertEquals(tables.getString(0), "0", rows("SELECT COUNT(*) FROM " + tables.getString(0)));
        tables.close();
        // User id and last sync are back at 1, the values read when nobody is signed in and no
        // sync has run.
        assertEquals(1L, UserDataPreferences.getUserId(app));
        assertEquals(1L, UserDataPreferences.getLastSync(app));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("User Deleted.", shadowOf(dialog).getTitle().toString());
        // Confirming the dialog is what sends the app to the sign-in screen and finishes the main
        // activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void olderDatabaseIsUpgradedAndSyncedInFull() throws Exception {
        TestSupport.sync(app);
        // Marks the synced database as schema version 5 and closes it, so the next open through an
        // adapter meets the lower stored version.
        db.setVersion(5);
        db.close();
        CommitteeDbAdapter committee = new CommitteeDbAdapter(app);
        committee.open();
        // After that open the committee table is empty and the last sync is back to 1, so the next
        // sync is a full one.
        assertEquals(0, committee.countMembers());
        committee.close();
        assertEquals(1L, UserDataPreferences.getLastSync(app));
        TestSupport.sync(app);
        // The old handle was closed above; reopening and storing it here also lets tearDown close
        // a live handle.
        db = new CommonTables(app).open().database;
        // The full sync brings back all three committee members.
        assertEquals("3", rows("SELECT COUNT(*) FROM committee"));
    }
}
