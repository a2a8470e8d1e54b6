// Stand-in for Google Mobile Ads formats (obfuscated b): holds b_2 = NativeAd.Image, an ad image (a() = getDrawable).
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public final class b {
    private b() {
    }

    public abstract static class b_2 {
        /** getDrawable */
        public abstract Drawable a();
    }
}
