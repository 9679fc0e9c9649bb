/*
 * Static helpers over one private SharedPreferences file hold the signed-in user's ids, sync
 * times, the conference's details, venue locations and the last shown title; a second file named
 * by CACHE_PREFS is only cleared here. Each getter returns a fixed default when its key is absent.
 * Each setter writes through apply(), which updates memory at once and saves to disk in the
 * background. LoginActivity stores the user, session and conference ids here after a successful
 * sign-in.
 */
package com.rallelin.sangam2017.Util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's data. User and session id 1L mean signed out; last sync 1 means never
 * synced.
 */
public class UserDataPreferences {

    /**
     * Public so other code can open the same cache file by name; clearPrefs empties it together
     * with the user file.
     */
    public static final String CACHE_PREFS = "cache_prefs";
    /**
     * Changing any of these key names makes values already stored under the old name unreadable.
     */
    private static final String PREFS = "user_data", USER_ID = "user_id", SESSION_ID = "session_id",
            CONFERENCE_ID = "conference_id", LAST_SYNC = "last_sync", LAST_USER_SYNC = "last_user_sync",
            LOCATIONS = "locations", CURRENT_TITLE = "current_title";

    /** Keys of getConferenceDetail. */
    public static final String TITLE = "con_title", SUB_TITLE = "con_sub_title", START_DATE = "con_start_date",
            END_DATE = "con_end_date", ADDRESS = "con_address", LAT = "con_lat", LNG = "con_lng",
            CELL = "con_cell", PHONE = "con_phone", EMAIL = "con_email", LINK = "con_link";

    /**
     * Looked up on each call rather than kept, so no field holds a Context; MODE_PRIVATE limits
     * the file to this app.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static long getUserId(Context context) {
        return prefs(context).getLong(USER_ID, 1L);
    }

    public static void setUserId(Context context, long id) {
        prefs(context).edit().putLong(USER_ID, id).apply();
    }

    public static long getSessionId(Context context) {
        return prefs(context).getLong(SESSION_ID, 1L);
    }

    public static void setSessionId(Context context, long id) {
        prefs(context).edit().putLong(SESSION_ID, id).apply();
    }

    public static String getConferenceId(Context context) {
        return prefs(context).getString(CONFERENCE_ID, "");
    }

    public static void setConferenceId(Context context, String id) {
        prefs(context).edit().putString(CONFERENCE_ID, id).apply();
    }

    public static long getLastSync(Context context) {
        // The int 1 is widened to long, so this returns 1 until setLastSync has run once.
        return prefs(context).getLong(LAST_SYNC, 1);
    }

    public static void setLastSync(Context context, long time) {
        prefs(context).edit().putLong(LAST_SYNC, time).apply();
    }

    public static void setLastUserSync(Context context, long time) {
        prefs(context).edit().putLong(LAST_USER_SYNC, time).apply();
    }

    public static void setConferenceDetails(Context context, String id, String title, String subTitle,
                                            String startDate, String endDate, String address, String lat,
                                            String lng, String cell, String phone, String email, String link) {
        // All fields go into one editor and a single apply(), so the details are written together.
        SharedPreferences.Editor editor = prefs(context).edit();
        // A null or empty id leaves the stored conference id as it was, so a details payload
        // without an id keeps the one saved at sign-in.
        if (id != null && !id.isEmpty()) editor.putString(CONFERENCE_ID, id);
        // SharedPreferences treats putString with a null value as a removal, so
        // getConferenceDetail then returns "" for that key.
        editor.putString(TITLE, title).putString(SUB_TITLE, subTitle)
                .putString(START_DATE, startDate).putString(END_DATE, endDate).putString(ADDRESS, address)
                .putString(LAT, lat).putString(LNG, lng).putString(CELL, cell).putString(PHONE, phone)
                .putString(EMAIL, email).putString(LINK, link).apply();
    }

    /** One of TITLE ... LINK; "" when not stored yet. */
    public static String getConferenceDetail(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /** JSON array text of the venue locations, or null before the first sync. */
    public static String getLocations(Context context) {
        return prefs(context).getString(LOCATIONS, null);
    }

    public static void setLocations(Context context, String locations) {
        prefs(context).edit().putString(LOCATIONS, locations).apply();
    }

    public static void setCurrentTitle(Context context, String title) {
        prefs(context).edit().putString(CURRENT_TITLE, title).apply();
    }

    public static String getCurrentTitle(Context context) {
        return prefs(context).getString(CURRENT_TITLE, "");
    }

    /** Signs the user out: user, session and conference ids go back to their defaults. */
    public static void clearUserData(Context context) {
        // Removing the keys, rather than writing 1L, lets getUserId and getSessionId fall back to
        // their default of 1L; conference details, locations and sync times stay.
        prefs(context).edit().remove(USER_ID).remove(SESSION_ID).remove(CONFERENCE_ID).apply();
    }

    /** Removes everything stored here and in the cache. */
    public static void clearPrefs(Context context) {
        // Each file gets its own editor and apply(), so the two clears are separate steps.
        prefs(context).edit().clear().apply();
        context.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
