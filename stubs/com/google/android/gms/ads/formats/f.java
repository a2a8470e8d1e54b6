// Stand-in for Google Mobile Ads formats (obfuscated f = NativeContentAd's assets): b() headline, c() images,
// d() body, f() call to action, g() advertiser.
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class f extends NativeAd {
    /** getHeadline */
    public abstract CharSequence b();

    /** getImages */
    public abstract List<b.b_2> c();

    /** getBody */
    public abstract CharSequence d();

    /** getCallToAction */
    public abstract CharSequence f();

    /** getAdvertiser */
    public abstract CharSequence g();
}
