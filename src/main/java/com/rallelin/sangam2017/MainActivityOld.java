/*
 * Starts as a launcher-style host: it sends the user to LoginActivity when the stored user id
 * equals 1, otherwise it sets up the toolbar and puts a DashBoard fragment into nav_contentframe.
 * Intent extras, such as NotificationActivity's showEvent and eventId, are passed on to that
 * DashBoard as its arguments. A back-stack listener sets the app name again as the title once the
 * stack empties, and a GetLastSyncTask is started on every creation. The polls menu item is
 * handled by calling openQaPolls on every DashBoard fragment found.
 */
package com.rallelin.sangam2017;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.rallelin.sangam2017.AsyncTask.GetLastSyncTask;
import com.rallelin.sangam2017.DashBoardData.DashBoard;
import com.rallelin.sangam2017.Events.EventsFragment;
import com.rallelin.sangam2017.Util.UserDataPreferences;
import com.rallelin.sangam2017.loginandupdate.LoginActivity;

/**
 * Host of the dashboard: screens opened from it are added over it on the back stack, so Back
 * returns to the dashboard and its title.
 */
public class MainActivityOld extends AppCompatActivity {
    public Fragment contentFragment = new EventsFragment();
    /**
     * Static, so it survives the activity being recreated within the same process.
     */
    static int selectedMenuItem = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the stored id equals 1 the login screen replaces this one, and the return skips all
        // further setup.
        if (UserDataPreferences.getUserId(this) == 1L) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Restored with a screen open (e.g. turned): that screen's title.
        showTitle(getSupportFragmentManager().getBackStackEntryCount() > 0
                ? UserDataPreferences.getCurrentTitle(this) : getString(R.string.app_name));
        // Only the empty-stack case is handled here; titles for screens opened above the dashboard
        // are set elsewhere.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    showTitle(getString(R.string.app_name));
                }
            }
        });
        // On recreation the fragment manager restores the dashboard itself, so adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            DashBoard dashBoard = new DashBoard();
            if (getIntent().getExtras() != null) {
                dashBoard.setArguments(getIntent().getExtras());
            }
            getSupportFragmentManager().beginTransaction().add(R.id.nav_contentframe, dashBoard).commit();
        }
        // The thread pool lets the sync run alongside other AsyncTasks instead of queueing behind
        // them on the default serial executor.
        new GetLastSyncTask(this, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.itemPolls) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                // Every DashBoard fragment found is asked to open the polls screen; other
                // fragments are skipped.
                if (fragment instanceof DashBoard) ((DashBoard) fragment).openQaPolls();
            }
            return true;
        }
        // Other items go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    public void showTitle(String title) {
        // Through the action bar, so the activity label set after onCreate does not replace it.
        getSupportActionBar().setTitle(title);
    }

    /** Records the dashboard entry last opened (its openMenuItem position). */
    public static void selectMenuItem(Context context, int position) {
        selectedMenuItem = position;
    }
}
