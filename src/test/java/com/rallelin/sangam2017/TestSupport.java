package com.rallelin.sangam2017;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.rallelin.sangam2017.AsyncTask.GetLastSyncTask;
import com.rallelin.sangam2017.Util.UserDataPreferences;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: the stand-in's known user, a sync run to its end, and waiting on background work. */
public final class TestSupport {
    public static final long USER = 101L;

    private TestSupport() {
    }

    public static void signIn(Context context) {
        UserDataPreferences.setUserId(context, USER);
        UserDataPreferences.setSessionId(context, 1001L);
        UserDataPreferences.setConferenceId(context, "conf2017");
    }

    public static GetLastSyncTask sync(Context context) throws InterruptedException {
        GetLastSyncTask task = new GetLastSyncTask(context, false);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        waitFor(task);
        return task;
    }

    /** Runs the main looper until the task has delivered its result (and a little after, for what it posts). */
    public static void waitFor(AsyncTask<?, ?, ?> task) throws InterruptedException {
        for (int i = 0; i < 3000 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        idle();
    }

    /** Runs the main looper until the condition holds (or fails after a while). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500 && !condition.call(); i++) idle();
        assertTrue(condition.call());
    }

    /** Lets background work started by the app (downloads, pending sends) finish and deliver. */
    public static void idle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
