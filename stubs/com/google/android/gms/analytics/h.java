// Stand-in for Google Analytics Tracker (obfuscated h): a(String) = setScreenName, a(Map) = send; hits go to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class h {
    private final String trackingId;
    private String screenName;

    h(String trackingId) {
        this.trackingId = trackingId;
    }

    /** setScreenName */
    public void a(String screenName) {
        this.screenName = screenName;
    }

    /** send: the hit, with the current screen, is written to the log. */
    public void a(Map<String, String> hit) {
        Map<String, String> params = new HashMap<>(hit);
        if (screenName != null) {
            params.put("&cd", screenName);
        }
        params.put("&tid", trackingId);
        Log.v("Analytics", "hit " + params);
    }
}
