/*
 * Links a native app-install ad layout to the Google Mobile Ads SDK. The constructor tells the ad
 * view which child shows each asset, so the SDK can fill those views and handle clicks on them.
 */
package com.dalvifen.dictbox.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.dalvifen.dictbox.R;

public class NativeAppInstallHolder extends RecyclerView.ViewHolder {

    NativeAppInstallHolder(View v) {
        super(v);
        // The row view handed to this holder must itself be a NativeAppInstallAdView, or this cast
        // throws ClassCastException.
        NativeAppInstallAdView adView = (NativeAppInstallAdView) v;

        // Register the view used for each individual asset.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(
                R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));
    }
}
