/*
 * Wraps a banner ad as a list entry: loadAd builds a new AdView at standard banner size with the
 * unit id read from DictBoxApp, starts an ad request, and reports a successful load to the
 * registered AdReadyListener. The listener is read only when the load succeeds, so it can be set
 * before or after loadAd as long as it is set before that callback. Each loadAd call replaces
 * adView with a fresh view.
 */
package com.dalvifen.dictbox.model;

import android.content.Context;

import com.dalvifen.dictbox.DictBoxApp;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * List entry that holds a banner ad, loaded with the app's AdMob banner id.
 */
public class AdBanner extends ListItem{
    /**
     * Null until loadAd first runs.
     */
    public AdView adView;
    public boolean loading;
    String adUnitId = DictBoxApp.getAdMobInterstitialId();
    public interface AdReadyListener {
        void onAdReady();
    }
    AdReadyListener listener ;

    public void setListener(AdReadyListener listener) {
        this.listener = listener;
    }

    /**
     * Sends an empty request builder; the load is asynchronous and this method returns at once.
     */
    public void loadAd(Context context) {
            adView = new AdView(context);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(adUnitId);

            AdRequest.Builder builder = new AdRequest.Builder();
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Cleared before the listener is notified, so onAdReady already sees loading
                    // as false.
                    loading = false;
                    if (listener != null) {
                        listener.onAdReady();
                    }
                }
            });
            adView.loadAd(builder.build());
    }
}
