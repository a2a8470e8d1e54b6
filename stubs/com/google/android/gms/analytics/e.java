// Stand-in for Google Analytics HitBuilders (obfuscated e); a_2 = ScreenViewBuilder, a() = build.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class e {
    public static class a_2 {
        private final Map<String, String> params = new HashMap<>();

        public a_2() {
            params.put("&t", "screenview");
        }

        /** build */
        public Map<String, String> a() {
            return new HashMap<>(params);
        }
    }
}
