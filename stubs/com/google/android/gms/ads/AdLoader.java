// Stand-in for Google Mobile Ads AdLoader: loads native app-install and content ads; none arrive here.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * loadAd never fetches native ads, unlike Google Mobile Ads: the ad listener only hears no fill,
 * and the format listeners are never called.
 */
public final class AdLoader {
    private final AdListener adListener;
    private final boolean wantsAnyFormat;

    private AdLoader(Builder builder) {
        this.adListener = builder.adListener;
        this.wantsAnyFormat = builder.appInstallListener != null || builder.contentListener != null;
    }

    /** No ad network is reachable, so the ad listener hears "no fill". */
    public void loadAd(AdRequest request) {
        if (!wantsAnyFormat) {
            throw new IllegalStateException("No native ad format was requested.");
        }
        AdRequest.answerNoFill(adListener);
    }

    public static final class Builder {
        private final Context context;
        private final String adUnitId;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            this.appInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            this.contentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
