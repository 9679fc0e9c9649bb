/*
 * Sends JSON bodies by HTTP POST with HttpURLConnection. post returns the status code and body as
 * strings and turns every failure into {"0", ""}. postAccepted builds on post to read the API's
 * "flag" reply. Both block, so callers run them on background threads.
 */
package com.rallelin.sangam2017.Util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Posts JSON to the API. Call it off the main thread. */
public class JSONParser {

    private Context context;

    public JSONParser(Context context) {
        this.context = context;
    }

    /** Returns {status code, response body}; {"0", ""} when offline or on any failure. */
    public String[] post(String url, String body) {
        HttpURLConnection connection = null;
        try {
            // Offline returns at once, the same shape as a failure, without opening a connection.
            if (!AppConstant.isNetworkAvailable(context)) return new String[]{"0", ""};
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            // Statuses 400 and up are read from the error stream, which can be null. In that case
            // the body is returned as "".
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
                in.close();
            }
            return new String[]{String.valueOf(code), bytes.toString("UTF-8")};
        } catch (Exception e) {
            e.printStackTrace();
            return new String[]{"0", ""};
        } finally {
            // Runs on success, failure and the offline early return; connection is null when none
            // was opened.
            if (connection != null) connection.disconnect();
        }
    }

    /** Posts, and tells whether the API accepted it: status 200 with "flag" true. */
    public boolean postAccepted(String url, String body) throws JSONException {
        String[] data = post(url, body);
        // A status other than "200" stops before parsing, so failures return false. A 200 whose
        // body is not JSON throws JSONException to the caller. {"flag":true} gives true, and a
        // missing flag gives false.
        return data[0].equals("200") && JSONData.getBoolean(new JSONObject(data[1]), "flag");
    }
}
