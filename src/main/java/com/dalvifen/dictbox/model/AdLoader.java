/*
 * Fetches native ads one at a time through the Google Mobile Ads SDK and collects them in ads.
 * load starts a chain at index 0, and each loaded or failed ad calls loadAd with the next index,
 * so requests never overlap. When the index reaches 2, the listener's onAdsLoaded fires once. Ad
 * opens are forwarded to the same listener, and callbacks that arrive while no listener is set are
 * dropped.
 */
package com.dalvifen.dictbox.model;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.ArrayList;
import java.util.List;

public class AdLoader {
    Context context;
    /**
     * Each successful load appends to this list and nothing here clears it, so calling load again
     * adds up to two more items.
     */
    public List<AdItem> ads = new ArrayList<>();
    AdLoaderListener listener;

    public void setListener(AdLoaderListener listener) {
        this.listener = listener;
    }

    public AdLoader(Context context) {
        this.context = context;
    }

    public void load(){
        loadAd(0);
    }

    // loads up to two native ads one after another
    private void loadAd(final int index){
        if (index >= 2){
            if (listener != null)
                listener.onAdsLoaded();
            return;
        }

        String adUnitId = "YOUR_AD_UNIT_ID";
        // The SDK class is fully qualified because this class is itself named AdLoader; a new SDK
        // loader is built for every request.
        com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(context, adUnitId);

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                ads.add(new AdItem(ad));
                loadAd(index + 1);
            }

        }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                ads.add(new AdItem(ad));
                loadAd(index + 1);
            }
        }).withAdListener(new AdListener() {
            @Override public void onAdOpened() {
                super.onAdOpened();

                if (listener != null)
                    listener.onAdOpened();

                Log.d("text","onAdsOpenHere");
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {

                // A failure still advances the index, so at most two requests are made per load
                // and ads may end up with fewer than two items.
                loadAd(index + 1);

            }
        }).build().loadAd(new AdRequest.Builder().build());

    }
    public interface AdLoaderListener {
            public void onAdOpened();

            public void onAdsLoaded();
    }

}
