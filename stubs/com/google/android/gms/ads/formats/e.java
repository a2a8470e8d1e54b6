// Stand-in for Google Mobile Ads formats (obfuscated e = NativeAppInstallAd's assets): b() headline, d() body,
// e() icon, f() call to action, g() star rating.
package com.google.android.gms.ads.formats;

public abstract class e extends NativeAd {
    /** getHeadline */
    public abstract CharSequence b();

    /** getBody */
    public abstract CharSequence d();

    /** getIcon */
    public abstract b.b_2 e();

    /** getCallToAction */
    public abstract CharSequence f();

    /** getStarRating, null when the ad has none */
    public abstract Double g();
}
