/*
 * Robolectric tests of the main activity's dashboard against a stub conference server, which each
 * test signs into and syncs from first. Helpers reduce view trees to strings joined by "|", with
 * "#" for images (texts), identify drawables by resource name (assertArt) and follow started
 * intents into new activities (follow). start and created register a receiver for the sync
 * broadcast before they create or recreate the activity, then idle until it fires, so screens are
 * read after the app's own sync. The tests cover the grid and circle menus, notification deep
 * links, opinion polls including offline cases, and logout clearing every store.
 */
package com.rallelin.sangam2017;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.support.v4.app.*;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.*;
import android.widget.*;

import com.coruscate.chatlibrary.db.BaseChatDatabaseAdapter;
import com.example.conferenceapi.ConferenceApiServer;
import com.rallelin.sangam2017.Community.CommitteMainFragment;
import com.rallelin.sangam2017.ContactUs.*;
import com.rallelin.sangam2017.DashBoardData.*;
import com.rallelin.sangam2017.Events.*;
import com.rallelin.sangam2017.Location.VenueFragment;
import com.rallelin.sangam2017.Notification.NotificationActivity;
import com.rallelin.sangam2017.QuetionAnswer.*;
import com.rallelin.sangam2017.Speakers.*;
import com.rallelin.sangam2017.Util.AppPreferences;
import com.rallelin.sangam2017.db.*;
import com.rallelin.sangam2017.loginandupdate.LoginActivity;
import com.rallelin.sangam2017.model.AnswerData;

import org.json.JSONArray;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static android.database.DatabaseUtils.queryNumEntries;
import static com.rallelin.sangam2017.Util.UserDataPreferences.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard (grid and circle), what its entries open, its arguments, the polls and logout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DashBoardTest {
    private static final String APP = "Sangam 2017";
    /**
     * The dashboard labels in grid order; the circle layout's eight items follow the same order
     * for its first eight.
     */
    private static final String[] ENTRIES = "Agenda,Speakers,Venue,Committee,Notes,Notifications,Attachments,About Us,Contact Us".split(",");
    private final Context app = RuntimeEnvironment.getApplication();
    private ConferenceApiServer server;
    /**
     * The controller is kept so that created(false) can recreate the same activity.
     */
    private ActivityController<MainActivityOld> main;

    @Before
    public void setUp() throws Exception {
        server = ConferenceApiServer.start(new File("stubs/data.json"));
        // ev4 (ev3's child) tagged Social only: it joins the "Other Events" agenda
        server.put("event", server.get("event", "ev4").put("tags_with_color", new JSONArray().put("59427c0a4111d01e7cef10e6")));
        TestSupport.signIn(app);
        // Syncing here fills the database with stub data before any activity opens.
        TestSupport.sync(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the main activity with that intent (null: a plain one). */
    private MainActivityOld start(Intent intent) throws Exception {
        main = Robolectric.buildActivity(MainActivityOld.class, intent);
        return created(true);
    }

    /** Creates (or recreates) the main activity and waits for the sync it starts to end. */
    private MainActivityOld created(boolean first) throws Exception {
        // An array so the anonymous receiver can set the flag.
        final boolean[] synced = {false};
        // The receiver is registered before the activity is created, so a broadcast sent during
        // setup is not missed.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synced[0] = true;
            }
        }, new IntentFilter("syncBroadcast"));
        if (first) main.setup(); else main.recreate();
        // Gives up after 100 idles without failing if no broadcast arrives.
        for (int i = 0; i < 100 && !synced[0]; i++) TestSupport.idle();
        return main.get();
    }

    private static Fragment top(AppCompatActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.nav_contentframe);
    }

    /** The shown texts in order, "#" for a shown image. */
    private static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        // A text adds its content and "|", and an image with a drawable adds "#|". A view that is
        // not VISIBLE drops its whole subtree.
        String s = v instanceof TextView ? ((TextView) v).getText() + "|" : v instanceof ImageView && ((ImageView) v).getDrawable() != null ? "#|" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    /** The group with that id in a view or activity. */
    private static ViewGroup list(Object in, int id) {
        return (ViewGroup) (in instanceof View ? ((View) in).findViewById(id) : ((Activity) in).findViewById(id));
    }

    private void assertArt(String name, View image) {
        // Robolectric's shadow records the resource id the drawable was created from, which is
        // compared by entry name.
        assertEquals(name, app.getResources().getResourceEntryName(shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId()));
    }

    private static String title(AppCompatActivity a) {
        return String.valueOf(a.getSupportActionBar().getTitle());
    }

    private static AppCompatActivity follow(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Asserts which activity class was started, then builds it from that intent so it receives
        // the same extras.
        return (AppCompatActivity) Robolectric.buildActivity(expected.asSubclass(Activity.class), next).setup().get();
    }

    @Test
    public void gridEntriesOpenAfterTheRowAnimationAndBackReturns() throws Exception {
        MainActivityOld a = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        FragmentManager fm = a.getSupportFragmentManager();
        // At first only the dashboard fragment exists; after each back press there must be exactly
        // that one again.
        assertEquals(1, fm.getFragments().size());
        ViewGroup grid = list(a, R.id.recyclerViewUpperBottom);
        String[] icons = ("agenda_menu speaker_menu venue_details_menu organizing_commitee_menu dashboard_notes_menu notification"
                + " dashboard_attechment_menu dashboard_about_menu dashboard_contactus_menu").split(" ");
        Class<?>[] screens = {EventsFragment.class, SpeakerTabFrag.class, VenueFragment.class, CommitteMainFragment.class,
                NotesListActivity.class, NotificationActivity.class, DashBoardAttachment.class, ContactUsFragment.class, AboutUsFragment.class};
        // A text each screen must contain; an empty string only requires the screen to open.
        String[] shows = {"", "National|International|", "Example City|Hall A|Ground floor, Main Block|#|Hall B|First floor, Main Block|#|#|",
                "Dr. Priya Nair|", "Opening Ceremony|Collect the delegate kit at the desk.|", "", "",
                "Conference 2017|Annual meeting of the example society|From: ", "Email : contact@conference.example|"};
        assertEquals(9, grid.getChildCount());
        for (int p = 0; p < 9; p++) {
            View row = grid.getChildAt(p);
            assertArt(icons[p], row.findViewById(R.id.imgIcon));
            assertEquals("#|" + ENTRIES[p] + "|", texts(row));
            row.performClick();
            // The tap does not navigate at once: nothing has started and the title is unchanged
            // until 300 ms of looper time let the row animation finish.
            assertNull(shadowOf(a).peekNextStartedActivity());
            assertEquals(APP, title(a));
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            // Fragment screens replace the content frame in this activity. The others are separate
            // activities, followed from the started intent.
            boolean added = Fragment.class.isAssignableFrom(screens[p]);
            AppCompatActivity screen = added ? a : follow(a, screens[p]);
            if (added) assertEquals(screens[p], top(a).getClass());
            View root = added ? top(a).getView() : screen.findViewById(android.R.id.content);
            // The agenda titles itself Other Events; every other screen uses its entry label, so
            // position 7 opens ContactUsFragment titled About Us.
            assertEquals(p == 0 ? "Other Events" : ENTRIES[p], title(screen));
            // Content may arrive late, so this polls up to 100 idles for the expected text.
            for (int i = 0; i < 100 && !texts(root).contains(shows[p]); i++) TestSupport.idle();
            assertTrue(texts(root), texts(root).contains(shows[p]));
            if (p == 0) {
                ViewGroup agenda = list(root, R.id.recyclerList);
                String titles = "";
                for (int i = 0; i < agenda.getChildCount(); i++) titles += texts(agenda.getChildAt(i).findViewById(R.id.txtRowTitle));
                assertEquals("Opening Ceremony|Symposium on Imaging|Imaging Case Reviews|Gala Dinner|", titles);
                // The third agenda row must be indented further than the second.
                assertTrue(agenda.getChildAt(2).getPaddingLeft() > agenda.getChildAt(1).getPaddingLeft());
            } else if (p == 1) {
                ViewGroup pager = list(root, R.id.pagerSpeaker);
                String national = texts(pager.getChildAt(0));
                // The national page must not contain the international speaker.
                assertTrue(national, national.contains("Dr. Meera Iyer|Professor of Radiology|Example City|") && !national.contains("Laura"));
                assertTrue(texts(pager.getChildAt(1)).contains("Dr. Laura Berg|Head of Surgery|"));
                ((ViewGroup) pager.getChildAt(0)).getChildAt(1).performClick();
                String profile = texts(follow(a, SpeakerProfile.class).findViewById(android.R.id.content));
                assertTrue(profile, profile.contains("Dr. Ravi Shah|Consultant Surgeon|Example Town|"));
            }
            // Only fragment screens need a back press; after an activity screen starts, the main
            // activity is still in place.
            if (added) a.onBackPressed();
            TestSupport.idle();
            assertEquals(APP, title(a));
            assertEquals(1, fm.getFragments().size());
            assertFalse(fm.getFragments().get(0).isHidden());
        }
    }

    @Test
    public void speakersWithoutInternationalOnesListTheNativeOnes() throws Exception {
        // With speaker sp3 deleted and the data synced again, the Speakers entry shows a single
        // SpeakerFragment instead of the tab pager.
        server.delete("speaker", "sp3");
        TestSupport.sync(app);
        MainActivityOld a = start(null);
        list(a, R.id.recyclerViewUpperBottom).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(SpeakerFragment.class, top(a).getClass());
        String speakers = texts(top(a).getView());
        assertTrue(speakers, speakers.contains("Dr. Meera Iyer|") && speakers.contains("Ravi") && !speakers.contains("Laura"));
    }

    @Test
    public void circleItemTapSelectsItAndTheCentreOpensIt() throws Exception {
        // The stored list layout mode makes the dashboard start as the circle.
        app.getSharedPreferences(AppPreferences.PREFS_NAME, 0).edit().putInt(AppPreferences.KEY_LAYOUT_MODE, AppPreferences.LAYOUT_LIST).commit();
        MainActivityOld a = start(null);
        ViewGroup circle = list(a, R.id.main_circle_layout);
        String[] art = "agenda speaker directory quiz exhibitor commitee vanue contactus".split(" ");
        assertEquals(8, circle.getChildCount());
        for (int i = 0; i < 8; i++) {
            // Item 0 is selected at start; each later tap selects its own item.
            if (i > 0) circle.getChildAt(i).performClick();
            // Only the selected item shows its "_2" art; every other item shows "_1".
            for (int j = 0; j < 8; j++) assertArt("menu_" + art[j] + (j == i ? "_2" : "_1"), circle.getChildAt(j));
            assertEquals(ENTRIES[i] + "|", texts(a.findViewById(R.id.txtSelected)));
        }
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) { // a tap on the centre
            ((View) circle.getParent()).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, circle.getWidth() / 2f, circle.getHeight() / 2f, 0));
        }
        TestSupport.idle();
        assertEquals(ContactUsFragment.class, top(a).getClass());
        assertEquals("About Us", title(a));
    }

    @Test
    public void notificationTapOpensItsEventOrTheDelegateDirectoryWhichARecreateKeeps() throws Exception {
        for (int i = 0; i < 8; i++) {
            // Adds eight more events copied from ev5, each with a new id and title and one shared
            // date value.
            server.put("event", server.get("event", "ev5").put("id", "t" + i).put("title", "Talk " + i).put("date", 1503187200000L));
        }
        TestSupport.sync(app);
        CommonTables tables = new CommonTables(app);
        tables.open();
        // Two notifications are inserted directly: n1 with empty JSON and n2 pointing at event
        // ev5. The list must show n2 first.
        tables.database.execSQL("INSERT INTO notification VALUES ('n1', 2, 'Kits at the desk', '{}', '1000'),"
                + " ('n2', 1, 'Dinner moved', '{\"eventId\":\"ev5\"}', '2000')");
        // A single delegate row gives the directory screen one row to check.
        tables.database.execSQL("INSERT INTO delegates (name, email, city) VALUES ('Delegate One', 'delegate@conference.example', 'Pune')");
        tables.close();
        NotificationActivity notifications = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        ViewGroup rows = list(notifications, R.id.recyclerList);
        assertTrue(texts(rows).startsWith("Dinner moved|"));
        rows.getChildAt(0).performClick();
        // The started intents are captured here and later passed to start, the way a notification
        // tap would relaunch the main activity.
        Intent event = shadowOf(notifications).getNextStartedActivity();
        rows.getChildAt(1).performClick();
        Intent other = shadowOf(notifications).getNextStartedActivity();

        MainActivityOld a = start(event);
        assertEquals("Other Events", title(a));
        // The event's notification opens Other Events with that event in the first row.
        assertTrue(texts(list(top(a).getView(), R.id.recyclerList).getChildAt(0)).startsWith("Gala Dinner|"));

        a = start(other);
        assertEquals("Delegate Directory", title(a));
        assertEquals("Delegate One|delegate@conference.example|Pune|", texts(top(a).getView()));
        // recreated (turned), it keeps that one screen and its title
        a = created(false);
        assertEquals("Delegate Directory", title(a));
        assertEquals(2, a.getSupportFragmentManager().getFragments().size());
    }

    private static View page(ViewPager pager, int position) {
        // Passing false switches the page without a smooth scroll, and idling attaches its
        // fragment's view.
        pager.setCurrentItem(position, false);
        ShadowLooper.idleMainLooper();
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    /** After a tap on row tap (if >= 0): per row "x" selected, "-" not. */
    private static String options(View page, int tap) {
        ViewGroup rows = list(page, R.id.recylerQuiz);
        // A negative tap only reads the current selection.
        if (tap >= 0) rows.getChildAt(tap).performClick();
        ShadowLooper.idleMainLooper();
        String s = "";
        // A row counts as selected when it has a background drawable.
        for (int i = 0; i < rows.getChildCount(); i++) s += rows.getChildAt(i).getBackground() != null ? "x" : "-";
        return s;
    }

    @Test
    public void opinionPollsSendTheChoiceLockAnsweredQuestionsAndShowTheGraph() throws Exception {
        MainActivityOld a = start(null);
        // Opens the polls through the toolbar menu action rather than the dashboard grid.
        assertTrue(((android.support.v7.widget.Toolbar) a.findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.itemPolls, 0));
        TestSupport.idle();
        assertEquals("Opinion Polls", title(a));
        a = created(false); // turned: the pages come back with their questions
        assertEquals("Opinion Polls", title(a));
        QAFrag polls = (QAFrag) top(a);
        ViewPager pager = (ViewPager) polls.getView().findViewById(R.id.pagerQuiz);
        View q1 = page(pager, 0);
        // The check mark follows the correct option.
        assertEquals("1|Which imaging method do you use most?|#|X-ray|Ultrasound  \u2713|MRI|", texts(q1));
        // Tapping the first option changes nothing: the middle option stays selected, as for a
        // question already answered.
        assertEquals("-x-", options(q1, 0));
        // The third question has no image and no check mark.
        assertEquals("3|Which topic should next year's keynote cover?|Robotics|Training|Ethics|", texts(page(pager, 2)));
        View q2 = page(pager, 1);
        // The second question is still open, so each tap moves the selection: first to row 1, then
        // to row 0.
        assertEquals("-x", options(q2, 1));
        assertEquals("x-", options(q2, 0));
        polls.getView().findViewById(R.id.btnSubmit).performClick();
        TestSupport.waitUntil(() -> QAFrag.readQuestions(app).get(1).isAnswered());
        // The page is fetched again so it shows the state read from storage after the submit.
        q2 = page(pager, 1); // read again: locked with the saved answer
        assertEquals("x-", options(q2, 1));
        // Row 0 was sent as "1", so the server numbers answers from one.
        assertEquals("1", server.get("user", "101").getJSONObject("answers").getString("q2"));
        // the question comes again in a sync (new wording): still answered
        server.put("queAns", server.get("queAns", "q2").put("que", "Is day-care surgery offered?"));
        TestSupport.sync(app);
        AnswerData synced = QAFrag.readQuestions(app).get(1);
        // The new wording replaced the old one, but the saved answer 1 survived the sync.
        assertEquals("Is day-care surgery offered?|1", synced.getQuestion() + "|" + synced.getAnsweredOption());
        q2.findViewById(R.id.imageViewGraph).performClick();
        assertTrue(texts(follow(a, ViewGraph.class).findViewById(android.R.id.content))
                .contains("2. Is day-care surgery offered?|1) Yes  \u2713 correct  \u2190 your answer|2) No|"));
        // With the network cleared, tapping the graph starts nothing and shows the offline toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        q2.findViewById(R.id.imageViewGraph).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
        // The reset lets the next wait see only a new toast.
        ShadowToast.reset();
        options(page(pager, 2), 0);
        polls.getView().findViewById(R.id.btnSubmit).performClick();
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
        // The offline submit leaves the local answer at 0 and sends nothing to the server for q3.
        assertEquals("0 false", QAFrag.readQuestions(app).get(2).getAnsweredOption() + " "
                + server.get("user", "101").getJSONObject("answers").has("q3"));
    }

    @Test
    public void logoutEmptiesTheStoresAndOpensSignIn() throws Exception {
        MainActivityOld a = start(null);
        SQLiteDatabase db = new BaseDatabaseAdapter(app).open().database;
        SQLiteDatabase chat = new BaseChatDatabaseAdapter(app).getWritableDatabase();
        // One chat message and a default row in every app table give logout something visible to
        // clear.
        chat.execSQL("INSERT INTO messages DEFAULT VALUES");
        Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
        while (tables.moveToNext()) db.execSQL("INSERT INTO " + tables.getString(0) + " DEFAULT VALUES");
        a.findViewById(R.id.btnLogout).performClick();
        // The query finds 19 tables besides the two bookkeeping ones excluded above.
        assertEquals(19, tables.getCount());
        for (tables.moveToFirst(); !tables.isAfterLast(); tables.moveToNext()) {
            assertEquals(tables.getString(0), 0, queryNumEntries(db, tables.getString(0)));
        }
        assertEquals(0, queryNumEntries(chat, "messages"));
        // After logout the preference getters read back 1 for user, session and last sync, an
        // empty title and null locations.
        assertEquals("1 1 1  null", getUserId(app) + " " + getSessionId(app) + " " + getLastSync(app) + " "
                + getConferenceDetail(app, TITLE) + " " + getLocations(app));
        // Logout must start the login activity and finish the dashboard.
        follow(a, LoginActivity.class);
        assertTrue(a.isFinishing());
    }
}
