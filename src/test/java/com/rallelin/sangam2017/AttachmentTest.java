/*
 * Robolectric tests of the attachment list and the Contact Us booklet, run against a local stub
 * conference server loaded from stubs/data.json. Each test grants or denies storage permission,
 * builds the activity and taps views inside RecyclerView rows. It then waits with until, which
 * pumps the main looper while downloads run on other threads. Successful downloads must land in
 * the app's folder on external storage, match the stub files byte for byte, and open through a
 * FileProvider content URI. The failure cases are a file the server lacks and a socket that stops
 * partway through a chunked body.
 */
package com.rallelin.sangam2017;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.conferenceapi.ConferenceApiServer;
import com.rallelin.sangam2017.DashBoardData.DashBoardAttachment;
import com.rallelin.sangam2017.db.CommonTables;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AttachmentTest {
    /**
     * Asked for as a pair, but assertAsked checks only the first name of the last request.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    private ConferenceApiServer server;
    private ActivityController<MainActivityOld> main;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Downloads land in this folder; tests check that it does not exist to prove nothing was
     * written.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "Sangam 2017");

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server, and tearDown stops it. The cut-off test stops it early
        // and starts a new one so that tearDown still has a server to stop.
        server = ConferenceApiServer.start(new File("stubs/data.json"));
        // FileProvider caches its roots statically; each test has its own external storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Two attachment rows are written straight into the database before any activity reads
        // them. The first names a file the stub server serves and the second one it lacks, which
        // the second test expects to fail.
        CommonTables tables = new CommonTables(app);
        tables.open();
        insert(tables, "Programme", "The full programme", "/attachments", "programme.pdf");
        // This path differs from the first only by its trailing slash.
        insert(tables, "Abstracts", "Missing on the server", "/attachments/", "abstracts.pdf");
        tables.close();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void insert(CommonTables tables, String name, String desc, String path, String file) {
        ContentValues row = new ContentValues();
        row.put(CommonTables.ATTACHMENT_NAME, name);
        row.put(CommonTables.ATTACHMENT_DESC, desc);
        row.put(CommonTables.ATTACHMENT_PATH, path);
        row.put(CommonTables.ATTACHMENT_FILE, file);
        tables.database.insert(CommonTables.TABLE_ATTACHMENT, null, row);
    }

    /**
     * Tries the condition up to 1500 times. Each round advances the main looper by 20 ms and
     * sleeps 10 ms of real time so worker threads can progress. After that the condition must hold
     * or the test fails.
     */
    private static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /**
     * Works only for rows that are laid out. For any other position
     * findViewHolderForAdapterPosition gives null and this throws.
     */
    private static View row(Activity activity, int position, int id) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerList);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static boolean shown(Activity activity, int position, int id) {
        return row(activity, position, id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void attachmentDownloadsIntoAppFolderThenOpensThroughFileProvider() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        Activity activity = Robolectric.buildActivity(DashBoardAttachment.class).setup().get();
        assertEquals("Programme", text(row(activity, 0, R.id.txtAttachmentName)));
        assertEquals("The full programme", text(row(activity, 0, R.id.txtAttachmentDescription)));
        assertEquals("Abstracts", text(row(activity, 1, R.id.txtAttachmentName)));
        // The app folder must not exist before the tap, so the download is what creates it.
        assertFalse(dir.exists());

        row(activity, 0, R.id.imageviewDownload).performClick();
        // The file exists before it is complete: a rebind meanwhile (as each progress step makes) keeps the pie.
        for (int i = 0; i < 3000 && !new File(dir, "programme.pdf").exists(); i++) Thread.sleep(10);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerList);
        list.getAdapter().notifyDataSetChanged();
        // layout is called directly so the rebind reaches the rows now, since the looper is not
        // idled here.
        list.layout(0, 0, list.getWidth(), list.getHeight());
        assertTrue(shown(activity, 0, R.id.progressPieView));
        assertFalse(shown(activity, 0, R.id.imageviewDownload));
        assertFalse(shown(activity, 0, R.id.btnOpen));
        // Pumping the looper lets the download's completion reach the row, where the Open button
        // replaces the pie.
        until(() -> shown(activity, 0, R.id.btnOpen));
        // Comparing the bytes proves the whole body was written, not just that the file was
        // created.
        assertSameBytes("attachments/programme.pdf", new File(dir, "programme.pdf"));
        assertFalse(shown(activity, 0, R.id.progressPieView));
        assertFalse(shown(activity, 0, R.id.imageviewDownload));

        row(activity, 0, R.id.btnOpen).performClick();
        assertViewsPdf(activity, "programme.pdf");
    }

    @Test
    public void attachmentOnDeviceShowsOpenAtOnceAndOneTheServerLacksGivesTheDownloadIconBack() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // mkdirs must succeed, so the folder starts out absent.
        assertTrue(dir.mkdirs());
        // A one-byte file with the expected name is enough for the row to offer Open at once; its
        // content is not checked.
        Files.write(new File(dir, "programme.pdf").toPath(), new byte[]{1});
        Activity activity = Robolectric.buildActivity(DashBoardAttachment.class).setup().get();
        assertTrue(shown(activity, 0, R.id.btnOpen));
        assertFalse(shown(activity, 0, R.id.imageviewDownload));

        // Row 1 names a file the stub server lacks, so this download fails with a toast.
        row(activity, 1, R.id.imageviewDownload).performClick();
        until(() -> "Unable to download file.".equals(ShadowToast.getTextOfLatestToast()));
        // Idling after the toast lets the row rebind before its views are checked.
        TestSupport.idle();
        assertTrue(shown(activity, 1, R.id.imageviewDownload));
        assertFalse(shown(activity, 1, R.id.progressPieView));
        assertFalse(shown(activity, 1, R.id.btnOpen));
        assertFalse(new File(dir, "abstracts.pdf").exists());
    }

    @Test
    public void aDownloadCutOffPartwayKeepsNoFileAndOffersTheDownloadAgain() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // The stub server is stopped and a raw socket answers instead, so the app's request meets
        // a server that breaks off mid-body.
        server.stop();
        ServerSocket cutting = new ServerSocket(1344, 50, InetAddress.getByName("127.0.0.1"));
        Thread cutter = new Thread(() -> {
            while (true) {
                try (Socket s = cutting.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    while (!in.readLine().isEmpty()) ;
                    // Sends a chunked 200 with one 5-byte chunk and no closing zero-size chunk.
                    // Try-with-resources then closes the socket, so the client sees the body end
                    // early.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\n%PDF-\r\n".getBytes());
                } catch (Exception e) {
                    // accept throws once the ServerSocket is closed below, which ends this thread
                    // so that join returns.
                    return;
                }
            }
        });
        cutter.start();
        Activity activity = Robolectric.buildActivity(DashBoardAttachment.class).setup().get();
        row(activity, 0, R.id.imageviewDownload).performClick();
        until(() -> "Unable to download file.".equals(ShadowToast.getTextOfLatestToast()));
        cutting.close();
        cutter.join();
        server = ConferenceApiServer.start(new File("stubs/data.json"));
        TestSupport.idle();
        // The cut-off download must leave no partial file, and the row must offer the download
        // again.
        assertFalse(new File(dir, "programme.pdf").exists());
        assertTrue(shown(activity, 0, R.id.imageviewDownload));
        assertFalse(shown(activity, 0, R.id.btnOpen));
    }

    @Test
    public void withoutStoragePermissionADownloadOnlyAsksForIt() throws Exception {
        shadowOf(app).denyPermissions(STORAGE);
        Activity activity = Robolectric.buildActivity(DashBoardAttachment.class).setup().get();
        row(activity, 0, R.id.imageviewDownload).performClick();
        // With permission denied, tapping download only raises the permission request. The icon
        // stays and nothing is written.
        assertAsked(activity);
        assertTrue(shown(activity, 0, R.id.imageviewDownload));

        activity = contactUs();
        // The booklet button on Contact Us must follow the same rule.
        activity.findViewById(R.id.btnDownloadBooklet).performClick();
        assertAsked(activity);
        assertFalse(dir.exists());
    }

    @Test
    public void contactUsDownloadsTheBookletThenViewsItAndMailsTheContact() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        Activity activity = contactUs();
        // Only the prefix of each contact text and the suffix of the email text are pinned.
        assertTrue(text(activity.findViewById(R.id.txtConName)).startsWith("Dr. Jane Doe"));
        assertTrue(text(activity.findViewById(R.id.txtConAddress)).startsWith("Conference Secretariat :"));
        assertTrue(text(activity.findViewById(R.id.txtConPhone)).startsWith("Phone :"));
        assertTrue(text(activity.findViewById(R.id.txtConMobile)).startsWith("Mobile :"));
        assertTrue(text(activity.findViewById(R.id.txtConEmail)).endsWith(" contact@conference.example"));
        TextView button = (TextView) activity.findViewById(R.id.btnDownloadBooklet);
        assertEquals("Download Sponsorship Booklet", text(button));

        button.performClick();
        // The button label changing to View marks the finished booklet.
        until(() -> text(button).equals("View Sponsorship Booklet"));
        assertSameBytes("trade-bro.pdf", new File(dir, "trade-bro.pdf"));
        button.performClick();
        assertViewsPdf(activity, "trade-bro.pdf");

        activity.findViewById(R.id.txtConEmail).performClick();
        // Tapping the email starts a SENDTO intent whose mailto data carries the shown address.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:contact@conference.example", mail.getDataString());
    }

    @Test
    public void bookletDownloadEndingAfterTheScreenIsTurnedLeavesTheNewScreenWorking() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // The booklet download starts on the first activity, which is then recreated as on
        // rotation.
        contactUs().findViewById(R.id.btnDownloadBooklet).performClick();
        Activity turned = main.recreate().get();
        byte[] served = Files.readAllBytes(new File("stubs/files/trade-bro.pdf").toPath());
        // This waits on the file's length rather than its existence, because the file exists
        // before it is complete.
        until(() -> new File(dir, "trade-bro.pdf").length() == served.length);
        TestSupport.idle();
        // The recreated screen's button must open the booklet, so the new instance has picked up
        // the finished state.
        turned.findViewById(R.id.btnDownloadBooklet).performClick();
        assertViewsPdf(turned, "trade-bro.pdf");
    }

    /** Signed in, the dashboard's ninth entry (Contact Us) tapped. */
    private Activity contactUs() throws Exception {
        TestSupport.signIn(app);
        // The controller is kept in main so the rotation test can recreate this activity.
        main = Robolectric.buildActivity(MainActivityOld.class).setup();
        MainActivityOld activity = main.get();
        TestSupport.idle();
        ((RecyclerView) activity.findViewById(R.id.recyclerViewUpperBottom)).findViewHolderForAdapterPosition(8)
                .itemView.performClick();
        // The Contact Us screen appears only after a delay, so this waits until its button exists.
        until(() -> activity.findViewById(R.id.btnDownloadBooklet) != null);
        return activity;
    }

    private static void assertAsked(Activity activity) throws Exception {
        TestSupport.idle();
        assertEquals(STORAGE[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** A viewer is handed the downloaded file through the FileProvider, with leave to read it. */
    private static void assertViewsPdf(Activity activity, String name) {
        // Takes the next started intent, so each call checks one viewer launch.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The expected URI is the provider authority, the external_files root, then the app folder
        // with its space percent-encoded.
        assertEquals("content://com.rallelin.sangam2017.provider/external_files/Sangam%202017/" + name,
                view.getDataString());
        // Without the read grant, the viewing app could not open the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void assertSameBytes(String served, File file) throws Exception {
        // Compares the whole file with its counterpart in the stub's files folder.
        assertArrayEquals(Files.readAllBytes(new File("stubs/files/" + served).toPath()), Files.readAllBytes(file.toPath()));
    }
}
