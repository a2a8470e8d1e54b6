/*
 * Forwards every broadcast it receives to the PurchaseCallback given at construction, and ignores
 * broadcasts when that callback is null; IapManager registers it for purchase updates.
 */
package com.dalvifen.dictbox.iap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PurchaseReceiver  extends BroadcastReceiver {


    private final PurchaseCallback listener;

    public PurchaseReceiver(PurchaseCallback listener) {
        this.listener = listener;

    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if(listener != null)
            listener.onPurchasesChanged();
    }

    public interface PurchaseCallback {
        void onPurchasesChanged();
    }
}
