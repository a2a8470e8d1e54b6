/*
 * Holder for a native content ad row: its constructor registers the children of a
 * NativeContentAdView with the ads SDK, so each ad asset is drawn in the matching view.
 */
package com.dalvifen.dictbox.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.ads.formats.NativeContentAdView;
import com.dalvifen.dictbox.R;

public class NativeContentHolder extends RecyclerView.ViewHolder  {

    NativeContentHolder(View v) {
        super(v);
        // The row's root view must be a NativeContentAdView; any other view makes this cast throw.
        NativeContentAdView adView = (NativeContentAdView) v;

        // Register the view used for each individual asset.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));
    }
}
