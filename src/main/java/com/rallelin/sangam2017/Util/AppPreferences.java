package com.rallelin.sangam2017.Util;

import android.content.Context;
import android.content.SharedPreferences;

/** App settings that the sync brings and that stay across sign-outs. */
public class AppPreferences {

    public static final String PREFS_NAME = "app_prefs", KEY_LAYOUT_MODE = "layout_mode";
    private static final String KEY_SKIP_OTP = "skip_login_otp_auth", KEY_EVENT_VIEW = "event_view_type";

    /** Agenda: a flat list, or child events under their parent. */
    public static final int VIEW_DEFAULT = 0, VIEW_PARENT_CHILD = 1;
    /** Dashboard: circle menu or grid. */
    public static final int LAYOUT_LIST = 0, LAYOUT_GRID = 1;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setSkipLoginOtpAuth(Context context, boolean skip) {
        prefs(context).edit().putBoolean(KEY_SKIP_OTP, skip).apply();
    }

    public static void setEventViewType(Context context, int type) {
        prefs(context).edit().putInt(KEY_EVENT_VIEW, type).apply();
    }

    public static int getEventViewType(Context context) {
        return prefs(context).getInt(KEY_EVENT_VIEW, VIEW_DEFAULT);
    }

    public static int getLayoutMode(Context context) {
        return prefs(context).getInt(KEY_LAYOUT_MODE, LAYOUT_GRID);
    }
}
