/*
 * Exercises the Remove ads entry (drawer id 3) against in-app billing. In the first test the app's
 * own billing helper leaves the user unpaid, so the banner and the drawer entry stay, also after a
 * purchases-updated broadcast. The second test swaps in PaidHelper, whose purchase flow reports
 * success at once, and checks pro status, the onenoads preference, the hidden banner and the
 * removed entry. Both tests start from startWithBillingReady, which asserts the unpaid starting
 * state.
 */
package com.dalvifen.dictbox.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalvifen.dictbox.AppTest;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.MainActivity;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.activity.FlashCardTest;
import com.dalvifen.dictbox.activity.ListFlashCardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Constructor;
import java.time.Duration;

/** Remove ads from the drawer: here billing answers unpaid and ads stay; a paid answer (test only) ends them. */
public class PurchaseTest extends AppTest {

    /** Test only: a billing helper whose purchase flow answers paid for the item asked. */
    static class PaidHelper extends IabHelper {
        PaidHelper() {
            super(DictBoxApp.getInstance(), "");
        }

        @Override
        public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                       OnIabPurchaseFinishedListener listener, String extraData) {
            try {
                // The two-string Purchase constructor is reached by reflection with setAccessible.
                // The sku and extra data go straight into the new Purchase, and the listener hears
                // OK synchronously, before launchPurchaseFlow returns.
                Constructor<Purchase> paid = Purchase.class.getDeclaredConstructor(String.class, String.class);
                paid.setAccessible(true);
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, ""), paid.newInstance(sku, extraData));
            } catch (ReflectiveOperationException e) {
                // A missing or failing constructor fails the test instead of leaving the purchase
                // unanswered.
                throw new AssertionError(e);
            }
        }
    }

    /** Test only: "Remove ads" from the drawer, answered paid. */
    public static void buyFromDrawer(MainActivity main) {
        // Replaces the billingHelper on the app's IAP helper, so the drawer click below goes
        // through PaidHelper.
        DictBoxApp.getInstance().getIapHelper().billingHelper = new PaidHelper();
        FlashCardTest.clickDrawer(main, 3);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Same lookup as FlashCardTest.clickDrawer, but it reports whether the id is present instead
     * of clicking it.
     */
    static boolean drawerHas(MainActivity main, int id) {
        ViewGroup drawer = main.findViewById(R.id.navigation_drawer_container);
        ListView menu = (ListView) drawer.getChildAt(drawer.getChildCount() - 1);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((org.arasthel.googlenavdrawermenu.adapters.NavigationDrawerItem) menu.getAdapter().getItem(i)).id == id) return true;
        }
        return false;
    }

    static ViewGroup banner(Activity activity) {
        // Advances the clock 200 ms so that delayed banner work runs before the container is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return activity.findViewById(R.id.viewAdsContainer);
    }

    static MainActivity startWithBillingReady() {
        MainActivity main = FlashCardTest.startMain();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawerHas(main, 3));
        // One child in the container means a banner was added.
        assertEquals(1, banner(main).getChildCount());
        return main;
    }

    @Test
    public void purchaseEndsUnpaidAndAdsStay() {
        MainActivity main = startWithBillingReady();
        FlashCardTest.clickDrawer(main, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DictBoxApp.isProUser());
        assertFalse(DictBoxApp.getPreferences().optBoolean("onenoads"));
        assertEquals(View.VISIBLE, banner(main).getVisibility());
        assertTrue(drawerHas(main, 3));

        // the store telling of changed purchases finds none either
        main.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DictBoxApp.isProUser());
        // A fresh activity shows that other screens still add a banner.
        ListFlashCardActivity other = Robolectric.buildActivity(ListFlashCardActivity.class).setup().get();
        assertEquals(1, banner(other).getChildCount());
    }

    @Test
    public void paidAnswerRemovesAds() {
        MainActivity main = startWithBillingReady();
        buyFromDrawer(main);
        assertTrue(DictBoxApp.isProUser());
        assertTrue(DictBoxApp.getPreferences().optBoolean("onenoads"));
        assertEquals(View.GONE, main.findViewById(R.id.viewAdsContainer).getVisibility());
        assertFalse(drawerHas(main, 3));
        ListFlashCardActivity other = Robolectric.buildActivity(ListFlashCardActivity.class).setup().get();
        // Zero children means no banner was added to the other screen either.
        assertEquals(0, banner(other).getChildCount());
    }
}
