/*
 * Wraps an IabHelper to manage one in-app product, the "onenoads" upgrade, and keeps the premium
 * flag that follows from it. initialize creates the helper and starts asynchronous setup. On
 * success it notifies the SetupListener and queries the inventory, whose listener sets premium
 * from whether the product is owned. launchUpgradeFlow starts a purchase whose outcome reaches
 * purchaseListener, and onPurchasesUpdated queries the inventory again. Both listeners go through
 * setPremium, and initialize has to run before any other billing call.
 */
package com.dalvifen.dictbox.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.model.SearchQuery;

import org.greenrobot.eventbus.EventBus;

public class IapManager {


    String tag = "IAPManager";

    /**
     * Optional; it is told setup succeeded before the inventory query is issued, so isPremium may
     * still hold the old value when it fires.
     */
    SetupListener setupListener;
    /**
     * Null until initialize runs; the listeners and handleActivityResult check it and stop early
     * while it is null.
     */
    IabHelper billingHelper;
    Context context;
    String billingPublicKey = "BILLING_PUBLIC_KEY_PLACEHOLDER";
    String pendingMessage = "";
    String statusMessage = "";
    /**
     * Starts false and changes only through setPremium, so it reflects the last inventory or
     * purchase result seen by this instance.
     */
    boolean premium = false;
    PurchaseReceiver purchaseReceiver;

    public void setSetupListener(SetupListener setupListener) {
        this.setupListener = setupListener;
    }

    public IapManager(Context context) {
        this.context = context;
    }

    public boolean isPremium() {
        return premium;
    }

    /**
     * The resource string read here is what initialize passes to the IabHelper constructor.
     */
    public String getEncodeKey(Context context) {
        return context.getResources().getString(R.string.IAP_ENCODE_KEY);
    }


    /**
     * Replaces the constructor's context, so later toasts and receiver registration use this one.
     */
    public void initialize(Context context) {
        this.context = context;
        Log.d(tag, "Creating IAB helper.");
        billingHelper = new IabHelper(this.context, getEncodeKey(this.context) );

        // Debug logging stays off.
        billingHelper.enableDebugLogging(false);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(tag, "Starting setup.");
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d(tag, "Setup finished.");
                // On failure nothing further happens: the SetupListener is not called and premium
                // keeps its current value.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    showDebugMessage("Problem setting up in-app billing: " + result);
                    return;
                }

                // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
                if (billingHelper != null) {
                    Log.d(tag, "Setup successful. Querying inventory.");
                    // trigger that setup was OK
                    if (setupListener!= null) {
                        setupListener.onSetupFinished();
                    }
                    try {
                        billingHelper.queryInventoryAsync(inventoryListener);
                    }
                    catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

    }





    /**
     * Registers on the stored context for the billing PURCHASES_UPDATED broadcast; each such
     * broadcast runs the given callback through PurchaseReceiver.
     */
    public void registerPurchaseReceiver(PurchaseReceiver.PurchaseCallback callback) {
        purchaseReceiver = new PurchaseReceiver(callback);
        IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        context.registerReceiver(purchaseReceiver, filter);
    }


    public void onPurchasesUpdated() {
        // Called when a purchase activity in our application finishes.
        // We may be notified that items are already owned.  Update inventory.
        Log.d(tag, "Received broadcast notification. Querying inventory.");
        // Needs billingHelper from initialize; the result arrives in inventoryListener, not here.
        billingHelper.queryInventoryAsync(inventoryListener);
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(tag, "Query inventory finished.");

            if (billingHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                showDebugMessage("Failed to query inventory: " + result);
                return;
            }

            Log.d(tag, "Query inventory was successful.");
            // Premium ends up true only when the inventory holds a purchase for this SKU that
            // passes verifyPurchase; if the purchase is absent, premium is set back to false.
            Purchase premiumPurchase = inventory.getPurchase("onenoads");

            // Do we have the premium upgrade?
            boolean premiumState = premiumPurchase != null && verifyPurchase(premiumPurchase);
            setPremium(premiumState);
            pendingMessage = "";
        }
    };


    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(tag, "Purchase finished: " + result + ", purchase: " + purchase);

            if (billingHelper == null) return;

            // Response 1 ends silently; response 7 counts as a completed upgrade, so premium turns
            // on and preferences are saved; any other code reaches the user only when debug
            // messages are on.
            if (result.isFailure()) {
                // 1: canceled by the user, 7: item already owned
                if (result.getResponse() != 1) {
                    if (result.getResponse() == 7) {
                        setPremium(true);
                        DictBoxApp.savePreferences();
                    }
                    else {
                        showDebugMessage(IabHelper.getResponseDesc(result.getResponse()));
                    }
                }
                return;
            }

            if (!verifyPurchase(purchase)) {
                showDebugMessage("Error purchasing. Authenticity verification failed.");
                return;
            }

            if (purchase != null) {
                Log.d(tag, "Purchase successful.");

                // Purchases of any other SKU are only logged and leave premium unchanged.
                if (purchase.getSku().equals("onenoads")) {
                    Log.d(tag, "Purchase is premium upgrade. Congratulating user.");

                    showToast("Thank you for upgrading to premium!");

                    setPremium(true);
                    DictBoxApp.savePreferences();
                }
            }
        }
    };


    /**
     * Shows the message as a toast only when the helper's debugLog flag is set and drops it
     * otherwise; it reads billingHelper, so it needs initialize to have run.
     */
    void showDebugMessage(String message) {
        if (billingHelper.debugLog) {
            this.showToast(message);
        }

    }

    /** Reads the developer payload; every purchase is accepted. */
    boolean verifyPurchase(Purchase p) {
        p.getDeveloperPayload();
        return true;
    }

    void showToast(String message) {
        Toast.makeText(context,
                message, Toast.LENGTH_SHORT).show();
    }


    /**
     * Returns false without a helper, so the caller handles the result itself; otherwise the
     * helper's answer says whether it consumed the result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (billingHelper == null) return false;
        return billingHelper.handleActivityResult(requestCode, resultCode, data);
    }



    public void launchUpgradeFlow(Activity activity) {
        Log.d(tag, "Upgrade button clicked; launching purchase flow for upgrade.");

        try {
            // Any exception here, including one from a helper that was never created, is caught
            // and reported as a connectivity toast.
            billingHelper.launchPurchaseFlow(activity, "onenoads", 10001, purchaseListener, "");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context,
                    "Sorry! Please check your internet and try again!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Every call writes the flag to the "onenoads" preference, but the REMOVE_ADS event is posted
     * only when the flag is set to true; setting it false posts nothing.
     */
    void setPremium(boolean isPremium) {
        this.premium = isPremium;
        DictBoxApp.putPreference("onenoads", premium);
        if (isPremium) {
            EventBus eventBus = EventBus.getDefault();
            eventBus.post(new SearchQuery("REMOVE_ADS"));
        }
    }

    public interface SetupListener {
        void onSetupFinished();
    }


}
