// Stand-in for Google Mobile Ads formats.NativeAd: the common type of native app-install and content ads.
package com.google.android.gms.ads.formats;

public abstract class NativeAd {
}
