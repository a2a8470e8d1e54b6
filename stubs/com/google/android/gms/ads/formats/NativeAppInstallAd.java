// Stand-in for Google Mobile Ads formats.NativeAppInstallAd: a native app-install ad and its loaded-listener.
package com.google.android.gms.ads.formats;

public abstract class NativeAppInstallAd extends e {
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
