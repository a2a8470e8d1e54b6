// Stand-in for Google Analytics Tracker: hits go to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** The hit, with the current screen, is written to the log. */
    public void send(Map<String, String> hit) {
        Map<String, String> params = new HashMap<>(hit);
        if (screenName != null) {
            params.put("&cd", screenName);
        }
        params.put("&tid", trackingId);
        Log.v("Analytics", "hit " + params);
    }
}
