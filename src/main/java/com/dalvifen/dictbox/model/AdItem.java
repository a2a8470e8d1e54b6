/*
 * Wraps one loaded native ad as a list row whose view type depends on the ad's format, so a list
 * can pick a matching layout.
 */
package com.dalvifen.dictbox.model;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdItem extends ListItem {
    public NativeAd ad;

    public AdItem(NativeAd ad){
        this.ad = ad;
    }

    // view types: 4 for app install ads, 5 for content ads
    @Override
    public int getViewType() {
        // Any other NativeAd kind falls back to view type 1.
        return ad instanceof NativeAppInstallAd ? 4 : (ad instanceof NativeContentAd ? 5 : 1);
    }
}
