/*
 * Checks the screens fed by the settings JSON that a local test server returns: the related apps
 * list, the exit dialog, the in-house promo on a later app open, and the search results' Translate
 * online row opening an in-app page. startWithConfig serves files from test resources and waits
 * until the fetched settings carry db-more-apps, so each config-driven test runs against the same
 * app list. Activities that the app launches are picked up from Robolectric's recorded intents
 * through the FlashCardTest helpers, and store links through storeOpened.
 */
package com.dalvifen.dictbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.dictbox.AppTest;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.MainActivity;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.WordItem;

import org.junit.Test;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The small screens: the apps the server's config promotes (related apps, exit dialog, in-house
 * promo) and the in-app page of "Translate online".
 */
public class PromoTest extends AppTest {

    MainActivity startWithConfig() throws Exception {
        // The inherited startServer serves the files under /flash/server in the test resources.
        startServer(new File(PromoTest.class.getResource("/flash/server").toURI()));
        MainActivity main = FlashCardTest.startMain();
        // Without this wait, the screens below could be built before the app list has arrived.
        assertTrue(waitFor(() -> DictBoxApp.getSettingsJsonOrEmpty().has("db-more-apps")));
        return main;
    }

    /** The store page the activity opened last. */
    static String storeOpened(android.app.Activity activity) {
        // Drains every recorded started intent, and the data string of the last one that has a
        // data string wins. Intents without data, such as activity launches, are passed over.
        // Returns null if none carried data.
        String page = null;
        for (android.content.Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getDataString() != null) page = intent.getDataString();
        }
        return page;
    }

    /**
     * Depth-first search that checks the root itself first and returns the first view of the type,
     * or null when there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void relatedAppsAndExitDialogShowTheConfiguredApps() throws Exception {
        MainActivity main = startWithConfig();

        // Drawer id 11 starts RelatedAppActivity.
        FlashCardTest.clickDrawer(main, 11);
        RelatedAppActivity related = FlashCardTest.next(main, RelatedAppActivity.class);
        ListView list = related.findViewById(R.id.listWords);
        // waitFor polls until the list has an adapter before its rows are read.
        assertTrue(waitFor(() -> list.getAdapter() != null));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_Title)).getText().toString());
        }
        // Both the titles and their order are part of the expectation.
        assertEquals(List.of("Word Quiz", "Phrase Book", "Grammar Notes", "Spelling Bee"), titles);
        // Position 1 is Phrase Book, so its store page carries that app's id.
        list.performItemClick(null, 1, 1);
        assertEquals("market://details?id=example.phrasebook", storeOpened(related));

        // leaving the main screen offers the first configured app
        main.onBackPressed();
        // Back on the main screen shows the AdsDialog fragment, and idle lets its transaction
        // commit before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("AdsDialog");
        assertEquals("Word Quiz", ((TextView) dialog.getDialog().findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Learn words with quizzes",
                ((TextView) dialog.getDialog().findViewById(R.id.tvDescription)).getText().toString());
        // Install opens the store page of the first configured app and finishes the main activity,
        // as the next two checks show.
        dialog.getDialog().findViewById(R.id.btnInstallApp).performClick();
        assertEquals("market://details?id=example.wordquiz", storeOpened(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void inHousePromoOnTheThirdOpenOnlyOnce() throws Exception {
        // Two opens counted beforehand make the start below the third one.
        DictBoxApp.getInstance().countAppOpen();
        DictBoxApp.getInstance().countAppOpen();
        MainActivity main = startWithConfig();
        // The started intents are read only after icon has been set.
        assertTrue(waitFor(() -> DictBoxApp.getInstance().icon != null));
        InHouseAdsActivity screen = FlashCardTest.next(main, InHouseAdsActivity.class);
        assertEquals("Word Quiz", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Learn words with quizzes", ((TextView) screen.findViewById(R.id.tvDescription)).getText().toString());

        // Clearing icon makes the second start's wait observe a new load rather than the value
        // left over from the first.
        DictBoxApp.getInstance().icon = null;
        MainActivity again = FlashCardTest.startMain();
        assertTrue(waitFor(() -> DictBoxApp.getInstance().icon != null));
        // The second start records no InHouseAdsActivity, so the promo appears once.
        assertNull(FlashCardTest.started(again, InHouseAdsActivity.class));
    }

    @Test
    public void translateOnlineRowOpensTheInAppPage() {
        MainActivity main = FlashCardTest.startMain();
        assertTrue(waitFor(() -> DictBoxApp.getInstance().dictInstaller == null));
        // Submit is false, so the query only fills the box. Advancing the clock 300 ms lets
        // delayed work posted by the query run.
        find(main.getWindow().getDecorView(), SearchView.class).setQuery("hous", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ListView words = main.findViewById(R.id.listViewWords);
        // The translate row is the list's last item, and waitFor polls until it is present.
        assertTrue(waitFor(() -> words.getCount() > 0
                && ((WordItem) words.getItemAtPosition(words.getCount() - 1)).isTranslateItem()));
        assertEquals("house", ((WordItem) words.getItemAtPosition(0)).getWord());
        // The last position is the translate row.
        words.performItemClick(null, words.getCount() - 1, 0);

        WebViewActivity page = FlashCardTest.next(main, WebViewActivity.class);
        WebView web = page.findViewById(R.id.webViewMeaning);
        String url = shadowOf(web).getLastLoadedUrl();
        // Only the auto source prefix and the typed text hous are fixed here, and any target
        // language between them passes.
        assertTrue(url, url.startsWith("https://translate.google.com/#auto/") && url.endsWith("/hous"));
    }
}
