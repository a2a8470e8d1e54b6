// Stand-in for Google Mobile Ads formats.NativeAd: the common type of native app-install and content ads, and its
// Image.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    /** An ad image. */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
