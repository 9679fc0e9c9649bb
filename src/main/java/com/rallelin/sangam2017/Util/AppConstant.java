/*
 * Static helpers shared across the app: dp-to-pixel conversion, a network check, screen size and
 * API level tests, toolbar titles, and intents for email, social profiles and downloaded files.
 * Each intent is started through start or its own catch, so a missing handler shows a toast
 * instead of crashing.
 */
package com.rallelin.sangam2017.Util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.rallelin.sangam2017.R;

import java.io.File;
import java.util.Locale;

public class AppConstant {

    /** Set when a sync has been started, and when the agenda screen has been opened. */
    public static boolean syncTriggered, agendaOpened;

    /** Corner radius in pixels for rounded images. */
    public static final int IMAGE_CORNER_RADIUS = 10;

    public static int dpToPx(int dp, Context context) {
        // Multiplies by the screen density and rounds: 16 dp at density 1.5 gives 24 px, and at
        // 2.0 gives 32 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network returns null, which counts as not connected.
        return info != null && info.isConnected();
    }

    public static void showNoInternetMessage(Context context) {
        Toast.makeText(context, "No internet connection.", Toast.LENGTH_SHORT).show();
    }

    public static boolean isTablet(Context context) {
        // Masks the size bits of screenLayout, so large and xlarge screens both count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Storage permissions are asked at run time from Android 6.0 (API 23). */
    public static boolean isRuntimePermissionRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** The text shown as toolbar title. */
    public static String formatTitle(String title, Context context) {
        return title == null ? "" : title;
    }

    /** The address is the last word of the text, so a label before it ("Email : ...") is left out. */
    public static void sendEmail(Context context, String address) {
        String to = address.trim();
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to.substring(to.lastIndexOf(' ') + 1))),
                "No email application found.");
    }

    public static void openFacebook(Context context, String handle) {
        openProfile(context, "https://www.facebook.com/", handle);
    }

    public static void openTwitter(Context context, String handle) {
        openProfile(context, "https://twitter.com/", handle);
    }

    public static void openLinkedIn(Context context, String handle) {
        openProfile(context, "https://www.linkedin.com/in/", handle);
    }

    public static void openGoogle(Context context, String handle) {
        openProfile(context, "https://plus.google.com/", handle);
    }

    private static void openProfile(Context context, String base, String handle) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(handle.startsWith("http") ? handle : base + handle)),
                "No application found to open this link.");
    }

    /** Opens the downloaded copy of the url's file from <external storage>/<app_name>/. */
    public static void openFile(Context context, String url) {
        // The file name is the part after the last '/'; ".../docs/Agenda.PDF" gives "Agenda.PDF".
        String name = url.substring(url.lastIndexOf('/') + 1);
        File file = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name) + "/" + name);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US));
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The authority must match the FileProvider declared for the app, and the file must
            // lie in a path it shares. Otherwise getUriForFile throws, and that ends in the toast
            // below.
            intent.setDataAndType(FileProvider.getUriForFile(context, "com.rallelin.sangam2017.provider", file),
                    type == null ? "*/*" : type);
            // The read grant lets the receiving app open the content URI. NEW_TASK allows starting
            // from a context that is not an activity.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "No application found to open this file.", Toast.LENGTH_SHORT).show();
        }
    }

    private static void start(Context context, Intent intent, String failMessage) {
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, failMessage, Toast.LENGTH_SHORT).show();
        }
    }
}
