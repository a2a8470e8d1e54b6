// Stand-in for Facebook Audience Network AdSettings: the test devices the app names.
package com.facebook.ads;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AdSettings {
    private static final Set<String> testDevices = Collections.synchronizedSet(new LinkedHashSet<String>());

    private AdSettings() {
    }

    public static void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }
}
