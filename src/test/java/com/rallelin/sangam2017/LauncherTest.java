/*
 * Checks that the launcher activity, built with no sign-in step done beforehand, hands control to
 * the sign-in screen and closes itself.
 */
package com.rallelin.sangam2017;

import android.content.Intent;

import com.rallelin.sangam2017.loginandupdate.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void signedOutLauncherHandsOverToSignIn() {
        MainActivityOld activity = Robolectric.buildActivity(MainActivityOld.class).setup().get();

        // The intent the activity started during setup; if it started none this is null and the
        // next line throws.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
