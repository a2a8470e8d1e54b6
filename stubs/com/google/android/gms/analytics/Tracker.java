// Stand-in for Google Analytics Tracker, as DictBoxApp names it (its members are in h).
package com.google.android.gms.analytics;

public class Tracker extends h {
    Tracker(String trackingId) {
        super(trackingId);
    }
}
