/*
 * Sends attendance changes that were stored while offline. onReceive calls processPending whenever
 * a broadcast arrives while a network is available. processPending walks the pending rows on a
 * background thread and posts each to the attend endpoint. A row is marked synced only when the
 * server accepts it.
 */
package com.rallelin.sangam2017.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

import com.rallelin.sangam2017.db.EventsDbAdapter;

import org.json.JSONObject;

/** Sends the changes made offline once the device is connected again. */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppConstant.isNetworkAvailable(context)) {
            processPending(context);
        }
    }

    /**
     * Sends, off the main thread, each event whose attendance changed here (isSynced = 0) and
     * marks it synced when the server accepts it.
     */
    public void processPending(Context context) {
        // The task outlives onReceive, so it holds the application context rather than the
        // receiver's.
        final Context appContext = context.getApplicationContext();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                EventsDbAdapter eventsDbAdapter = new EventsDbAdapter(appContext);
                try {
                    eventsDbAdapter.open();
                    Cursor cursor = eventsDbAdapter.getPendingAttendance();
                    JSONParser jsonParser = new JSONParser(appContext);
                    while (cursor.moveToNext()) {
                        String body = new JSONObject().put("user_id", UserDataPreferences.getUserId(appContext))
                                .put("event_id", cursor.getString(0))
                                .put("willAttend", cursor.getInt(1) == 0).toString();
                        if (jsonParser.postAccepted("http://api.conference.example:1344/attend", body)) {
                            // The value that was sent is passed back along with the event id. Rows
                            // the server refuses stay pending for the next call.
                            eventsDbAdapter.setAttendSynced(cursor.getString(0), cursor.getInt(1));
                        }
                    }
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The database field is checked so that close is called only when open got far
                    // enough to set it.
                    if (eventsDbAdapter.database != null) eventsDbAdapter.close();
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
