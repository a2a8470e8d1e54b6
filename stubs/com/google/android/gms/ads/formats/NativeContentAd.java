// Stand-in for Google Mobile Ads formats.NativeContentAd: a native content ad and its loaded-listener.
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd extends f {
    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
