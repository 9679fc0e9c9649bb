/*
 * Drives the sign-in screen against an API server loaded from stubs/data.json by typing into its
 * fields and tapping Sign in. Each test gets a fresh server and activity, so records changed with
 * server.put stay inside one test. A sign-in counts as successful when the stored user, session
 * and conference ids match and the main activity is started. A refusal is checked through
 * on-screen messages and a user id still at 1.
 */
package com.rallelin.sangam2017;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.conferenceapi.ConferenceApiServer;
import com.rallelin.sangam2017.Util.UserDataPreferences;
import com.rallelin.sangam2017.loginandupdate.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private ConferenceApiServer server;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        // Started before the activity is built, so the activity's first requests already find the
        // server up.
        server = ConferenceApiServer.start(new File("stubs/data.json"));
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private TextView view(int id) {
        return (TextView) activity.findViewById(id);
    }

    /** Types into a field, taps Sign in and waits until the answer is on the screen. */
    private void submit(int field, String text) throws Exception {
        view(field).setText(text);
        view(R.id.btnSignIn).performClick();
        // Idles while the button stays disabled, for at most 500 rounds of TestSupport.idle, and
        // exits at once if the button is enabled, as when the click never disabled it. The idle
        // after the loop lets the reply reach the views.
        for (int i = 0; i < 500 && !view(R.id.btnSignIn).isEnabled(); i++) TestSupport.idle();
        TestSupport.idle();
    }

    private void assertSignedIn(long session) {
        assertEquals(TestSupport.USER, UserDataPreferences.getUserId(activity));
        assertEquals(session, UserDataPreferences.getSessionId(activity));
        assertEquals("conf2017", UserDataPreferences.getConferenceId(activity));
        assertEquals(MainActivityOld.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void knownEmailSignsInWhereTheConferenceSkipsTheCode() throws Exception {
        // Sets skipLoginOTPAuth on the conf2017 conference record, so the email alone should sign
        // in; the spaces around the address check that they do not stop the lookup.
        server.put("conference", server.get("conference", "conf2017").put("skipLoginOTPAuth", true));
        submit(R.id.edtEmail, " delegate@conference.example ");
        assertSignedIn(1001L);
    }

    @Test
    public void codeIsAskedForAndAWrongOneRefused() throws Exception {
        submit(R.id.edtEmail, "delegate@conference.example");
        assertEquals(View.VISIBLE, view(R.id.edtCode).getVisibility());
        String code = server.lastOtp();
        submit(R.id.edtCode, "");
        assertNotNull(((EditText) view(R.id.edtCode)).getError());
        // An empty code is refused on the field itself and must not make the server issue a new
        // code.
        assertEquals(code, server.lastOtp());
        // Picks a code that is sure to be wrong: "1111" when the real code is "0000", otherwise
        // "0000".
        submit(R.id.edtCode, code.equals("0000") ? "1111" : "0000");
        assertEquals("Invalid code.", view(R.id.txtMessage).getText().toString());
        assertEquals(1L, UserDataPreferences.getUserId(activity));
        assertFalse(activity.isFinishing());
        submit(R.id.edtCode, code);
        assertSignedIn(1001L);
    }

    @Test
    public void unknownOrEmptyEmailIsRefusedAndStays() throws Exception {
        // A blank email gets a field error and leaves the message line empty, unlike the unknown
        // address below, whose refusal comes back as a message.
        submit(R.id.edtEmail, "  ");
        assertNotNull(((EditText) view(R.id.edtEmail)).getError());
        assertEquals("", view(R.id.txtMessage).getText().toString());
        submit(R.id.edtEmail, "nobody@conference.example");
        assertEquals("No user is registered with this email.", view(R.id.txtMessage).getText().toString());
        assertEquals(View.GONE, view(R.id.edtCode).getVisibility());
        assertEquals(1L, UserDataPreferences.getUserId(activity));
        assertFalse(activity.isFinishing());
    }
}
