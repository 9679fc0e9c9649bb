// Stand-in for the analytics service's Tracker (no such service is rebuilt): it only records and logs each hit.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    public final List<Map<String, String>> hits = new ArrayList<>();
    private String screen;

    public Tracker() {
    }

    // Sets the screen name sent with later hits.
    public void setScreenName(String screenName) {
        screen = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screen != null) hit.put("screen", screen);
        hits.add(hit);
        Log.d("Tracker", hit.toString());
    }
}
