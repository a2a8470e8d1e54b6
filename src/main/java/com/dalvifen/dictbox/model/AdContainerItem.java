package com.dalvifen.dictbox.model;

import android.content.Context;
import android.view.View;

import com.dalvifen.dictbox.DictBoxApp;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * List entry (view type 1) that holds a banner ad for the result list. It stays hidden until the
 * ad has loaded and hides again when loading fails; the listener refreshes the list either way.
 */
public class AdContainerItem extends ListItem {
    public interface NativeAdListener {
        void refreshAll();
    }

    public View adView;
    public boolean hidden = true;
    NativeAdListener listener;

    public AdContainerItem() {
        viewType = 1;
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void load(Context context) {
        AdView banner = new AdView(context);
        banner.setAdSize(AdSize.BANNER);
        banner.setAdUnitId(DictBoxApp.getAdMobInterstitialId());
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                hidden = false;
                if (listener != null) {
                    listener.refreshAll();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                hidden = true;
                if (listener != null) {
                    listener.refreshAll();
                }
            }
        });
        adView = banner;
        banner.loadAd(new AdRequest.Builder().build());
    }
}
