/*
 * Robolectric tests that open the Committee screen from the signed-in dashboard against a stub
 * conference server, then read back the rows and the member detail screen. shown joins the row
 * names into one semicolon-ended string, and shownViews turns detail-section visibility into a
 * string of V and G, so each check compares a single string. Server records are edited with put
 * before a refresh or before the screen opens, to drive the reordering, hidden-section and
 * single-profile cases. Picture checks compare the centre pixel of the loaded bitmap with the
 * expected file or the default icon.
 */
package com.rallelin.sangam2017;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.conferenceapi.ConferenceApiServer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable;
import com.rallelin.sangam2017.Community.CommityMemberDetailActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard's Committee screen: the list, its reload and search, and a member's details. */
@RunWith(RobolectricTestRunner.class)
public class CommitteeTest {
    /**
     * The three members in rank order, joined the way shown joins them; this is expected whenever
     * no filter or reorder applies.
     */
    private static final String ALL = "Dr. Priya Nair;Dr. Alex Kim;Dr. Sam Lee;";
    private ConferenceApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ConferenceApiServer.start(new File("stubs/data.json"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listShowsEveryMemberOnceInRankOrderWithPicture() throws Exception {
        MainActivityOld a = openCommittee();
        assertEquals(ALL, shown(a));
        // Expected pictures by row: the first two rows use member image files, and the third falls
        // back to the default user icon.
        Bitmap[] pictures = {BitmapFactory.decodeFile("stubs/files/images/members/m2.png"),
                BitmapFactory.decodeFile("stubs/files/images/members/m1.png"),
                BitmapFactory.decodeResource(a.getResources(), R.drawable.icon_user)};
        String[] designations = {"Chairperson", "Organising Secretary", "Treasurer"};
        for (int i = 0; i < 3; i++) {
            assertEquals(designations[i], text(row(a, i), R.id.txtMemberDesignation).toString());
            View image = row(a, i).findViewById(R.id.imgCommitteeMember);
            // Images load asynchronously, so each row gets up to 50 idles for its centre pixel to
            // match.
            for (int t = 0; t < 50 && centre(image) != centre(pictures[i]); t++) TestSupport.idle();
            assertEquals(centre(pictures[i]), centre(image));
        }
    }

    @Test
    public void pullToRefreshOnlineSyncsAndTheBroadcastReloadsTheList() throws Exception {
        MainActivityOld a = openCommittee();
        // Setting the third member's rank to 0 must move that member to the top after a sync.
        server.put("community", server.get("community", "m3").put("rank", 0));
        refresh(a);
        String order = "Dr. Sam Lee;Dr. Priya Nair;Dr. Alex Kim;";
        // The list reloads only when the sync's broadcast arrives, hence the polling.
        for (int t = 0; t < 50 && !shown(a).equals(order); t++) TestSupport.idle();
        assertEquals(order, shown(a));
    }

    @Test
    public void pullToRefreshOfflineKeepsTheListAndSaysNoInternet() throws Exception {
        MainActivityOld a = openCommittee();
        // Clearing the active network makes the refresh take the offline path; the list must stay
        // as it was.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        refresh(a);
        assertEquals(ALL, shown(a));
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchFiltersByNameDesignationEmailAndPlace() throws Exception {
        MainActivityOld a = openCommittee();
        MenuItem item = searchItem(a);
        assertTrue(item.isVisible());
        item.expandActionView();
        // Pairs of query and expected rows. Matching ignores case and covers name, designation,
        // part of the email and place of work. A query with no match hides the list, and an empty
        // query brings back all three.
        String[] cases = {"KIM", "Dr. Alex Kim;", "chair", "Dr. Priya Nair;", "sam.lee@", "Dr. Sam Lee;",
                "institute", "Dr. Alex Kim;", "zzz", "hidden", "", ALL};
        for (int i = 0; i < cases.length; i += 2) {
            ((SearchView) item.getActionView()).setQuery(cases[i], false);
            assertEquals(cases[i], cases[i + 1], shown(a));
        }
    }

    @Test
    public void tapOpensTheMemberWithLinksAndUpCloses() throws Exception {
        Activity d = open(openCommittee(), 0);
        View v = d.getWindow().getDecorView();
        String shown = "";
        for (int id : new int[]{R.id.txtMemberName, R.id.txtMemberDesignation, R.id.txtMemberMobile, R.id.txtMemberEmail,
                R.id.txtPlaceWork, R.id.txtAreaInterest}) shown += text(v, id) + "|";
        assertEquals("Dr. Priya Nair|Chairperson|+00 2222222222 +00 2222222223|priya.nair@conference.example|"
                + "Example City Hospital|Imaging|", shown);
        Spanned email = (Spanned) text(v, R.id.txtMemberEmail);
        // The email text must carry exactly one link span.
        assertEquals(1, email.getSpans(0, email.length(), URLSpan.class).length);
        // Every detail section and the first three social icons show; only the Google icon is
        // gone.
        assertEquals("VVVVVVVVG", shownViews(d));
        int[] taps = {R.id.txtMemberEmail, R.id.imageViewFaceBook, R.id.imageViewTwiter, R.id.imageViewLinkedIn};
        String[] started = {"SENDTO mailto:priya.nair@conference.example", "VIEW https://www.facebook.com/example.priya",
                "VIEW https://twitter.com/examplepriya", "VIEW https://www.linkedin.com/in/example-priya"};
        for (int i = 0; i < taps.length; i++) {
            d.findViewById(taps[i]).performClick();
            Intent next = shadowOf(d).getNextStartedActivity();
            // The action prefix is added here, so started holds only the short action names.
            assertEquals("android.intent.action." + started[i], next.getAction() + " " + next.getDataString());
        }
        shadowOf(d).clickMenuItem(android.R.id.home);
        assertTrue(d.isFinishing());
    }

    @Test
    public void emptyDetailsAndMissingProfilesAreHiddenAndBackCloses() throws Exception {
        // put replaces the third member's socialProfiles with one holding only a Google entry.
        server.put("community", server.get("community", "m3").put("socialProfiles", new JSONObject().put("google", "sam.lee")));
        MainActivityOld a = openCommittee();
        // For the second member only the social card is gone. The icons inside it still report
        // VISIBLE, because getVisibility ignores the parent's state.
        assertEquals("VVVVGVVVV", shownViews(open(a, 1)));
        Activity d = open(a, 2);
        // For the third member only the email, the social card and the Google icon show.
        assertEquals("GVGGVGGGV", shownViews(d));
        d.findViewById(R.id.imageViewGoogle).performClick();
        // The stored profile name is expanded into a full Google profile address.
        assertEquals("https://plus.google.com/sam.lee", shadowOf(d).getNextStartedActivity().getDataString());
        d.onBackPressed();
        assertTrue(d.isFinishing());
    }

    /** Signed in, the app's own sync done, then the dashboard's Committee entry tapped. */
    private static MainActivityOld openCommittee() throws Exception {
        TestSupport.signIn(RuntimeEnvironment.getApplication());
        MainActivityOld a = Robolectric.buildActivity(MainActivityOld.class).setup().get();
        // Waits up to 100 idles for the first broadcast, which marks the end of the app's sync.
        for (int t = 0; t < 100 && shadowOf(a.getApplication()).getBroadcastIntents().isEmpty(); t++) TestSupport.idle();
        // Search stays hidden on the dashboard; only the Committee screen turns it on.
        assertFalse(searchItem(a).isVisible());
        ((RecyclerView) a.findViewById(R.id.recyclerViewUpperBottom)).findViewHolderForAdapterPosition(3).itemView.performClick();
        // One second of looper time lets the delayed switch to the Committee screen happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return a;
    }

    private static MenuItem searchItem(Activity a) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.itemSearch);
    }

    private static RecyclerView list(Activity a) {
        return (RecyclerView) a.findViewById(R.id.recylerCommunity);
    }

    private static void refresh(Activity a) {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.item_swipe_container_list);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    /** The names of the list's rows, or "hidden". */
    private static String shown(Activity a) throws Exception {
        // Idling first applies any pending list updates before the rows are read.
        TestSupport.idle();
        // A hidden list reads as "hidden" rather than as its stale rows.
        if (list(a).getVisibility() != View.VISIBLE) return "hidden";
        String names = "";
        // The loop counts from the adapter but reads laid-out rows, so every row must be on
        // screen.
        for (int i = 0; i < list(a).getAdapter().getItemCount(); i++) names += text(row(a, i), R.id.txtMemberName) + ";";
        return names;
    }

    private static Activity open(Activity a, int row) {
        row(a, row).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(CommityMemberDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The detail activity is built from the captured intent, so it receives the extras the row
        // tap set.
        return Robolectric.buildActivity(CommityMemberDetailActivity.class, intent).setup().get();
    }

    private static View row(Activity a, int i) {
        return list(a).findViewHolderForAdapterPosition(i).itemView;
    }

    private static CharSequence text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText();
    }

    /** V(isible) or G(one): mobile, email, place, interests, social card, Facebook, Twitter, LinkedIn, Google. */
    private static String shownViews(Activity d) {
        int[] ids = {R.id.mobileLayout, R.id.emailLayout, R.id.linLayPlaceInfo, R.id.linLayAreasInfo,
                R.id.cardViewSpeakerSocial, R.id.imageViewFaceBook, R.id.imageViewTwiter, R.id.imageViewLinkedIn,
                R.id.imageViewGoogle};
        String s = "";
        for (int id : ids) s += d.findViewById(id).getVisibility() == View.VISIBLE ? "V" : "G";
        return s;
    }

    private static int centre(Bitmap b) {
        // Takes the pixel at the bitmap's centre, using integer halves of its width and height.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** The centre pixel of the picture a row shows once loaded; 0 while loading. */
    private static int centre(View image) {
        Object d = ((ImageView) image).getDrawable();
        // The bitmap comes out of the image loader's rounded drawable through the private mBitmap
        // field of its shader. Any other drawable gives 0.
        return d instanceof RoundedDrawable ? centre((Bitmap) ReflectionHelpers.getField(
                ReflectionHelpers.getField(d, "bitmapShader"), "mBitmap")) : 0;
    }
}
