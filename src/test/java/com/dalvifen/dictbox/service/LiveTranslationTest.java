/*
 * Exercises the live-translation screen and its two overlay services, the floating bubble and the
 * smart-search popup, by copying text to the clipboard and checking the lookup that follows.
 * openLiveTranslation starts the main screen and waits for the dictionaries. It then reaches the
 * live-translation activity from the drawer. copy puts text on the clipboard, which a running
 * service reacts to. pageLoaded ends the meaning WebView's load by hand, since the shadow WebView
 * only records the URLs it is asked to load. Each service is built from the intent the activity
 * started, so a test first checks that start and then drives the created service object.
 */
package com.dalvifen.dictbox.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvifen.dictbox.AppTest;
import com.dalvifen.dictbox.Config;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictionaryManager;
import com.dalvifen.dictbox.MainActivity;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.WordItem;
import com.dalvifen.dictbox.WordListStore;
import com.dalvifen.dictbox.activity.FlashCardTest;
import com.dalvifen.dictbox.activity.LiveTranslationActivity;
import com.dalvifen.dictbox.notification.OnBoot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Live translation from the main screen's drawer: the floating bubble and the smart-search popup
 * show the meaning of a copied word from the bundled dictionary.
 */
public class LiveTranslationTest extends AppTest {

    /** The main screen with its dictionaries installed, then the drawer's live translation item. */
    static LiveTranslationActivity openLiveTranslation() {
        // Needs both a non-system dictionary counted and the installer cleared, so later lookups
        // can find the bundled entries.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitFor(() -> DictionaryManager.getInstance().countNonSystem() > 0
                && DictBoxApp.getInstance().dictInstaller == null));
        // The drawer click at position 14 is expected to launch LiveTranslationActivity, which
        // start picks up as a controller.
        FlashCardTest.clickDrawer(main, 14);
        return start(main, LiveTranslationActivity.class).get();
    }

    /**
     * Puts text on the app's clipboard as a plain-text clip; copying is the trigger both services
     * react to in these tests.
     */
    static void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) DictBoxApp.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", text));
    }

    /** Once the search is done and the meaning page asked for, the page reports itself loaded, as the WebView would. */
    static void pageLoaded(WebView page, BooleanSupplier searched) {
        // The meaning template's asset URL. The wait needs both the search result (searched) and
        // this URL as the last one loaded, so onPageFinished is never reported before the page was
        // requested.
        String url = "file:///android_asset/js/meaning_flashcard.html";
        assertTrue(waitFor(() -> searched.getAsBoolean() && url.equals(shadowOf(page).getLastLoadedUrl())));
        // Calling the client's onPageFinished lets the after-load code run, which loads the
        // javascript: URL the callers check.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
    }

    @Test
    public void copiedTextOpensBubbleWithMeaning() throws Exception {
        // the server's config names where pronunciations are found
        File data = Files.createTempDirectory("server").toFile();
        new File(data, "sounds/en").mkdirs();
        Files.write(new File(data, "sounds/en/apple.mp3").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(data, "appconfig.json").toPath(), "{}".getBytes());
        startServer(data);
        LiveTranslationActivity live = openLiveTranslation();
        // Waits until the fetched config is stored under Config.appConfigKey before any lookup.
        assertTrue(waitFor(() -> DictBoxApp.getPreferences().has(Config.appConfigKey)));
        live.findViewById(R.id.switchOneStep).performClick();
        // without the overlay permission the switch stays off and the system page is opened;
        // coming back with it granted turns the switch on
        SwitchCompat liveSwitch = live.getSupportActionBar().getCustomView().findViewById(R.id.switchButton);
        liveSwitch.performClick();
        assertFalse(liveSwitch.isChecked());
        Intent settings = shadowOf(live).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // The result code is RESULT_CANCELED, yet the switch must turn on, so it follows the
        // permission now granted, not the result code.
        shadowOf(live).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(liveSwitch.isChecked());
        Intent started = shadowOf(live).getNextStartedService();
        assertEquals(ServiceFloating.class.getName(), started.getComponent().getClassName());
        // The bubble service is built from the started intent and given one start command with
        // startId 1.
        ServiceFloating service = Robolectric.buildService(ServiceFloating.class, started).create().startCommand(0, 1).get();

        // The copied "apple." ends with a dot; history's newest entry must be plain "apple", so
        // the lookup drops it.
        copy("apple.");
        assertTrue(waitFor(() -> service.searchDialog != null && service.searchDialog.isShowing()));
        WebView page = service.searchDialog.findViewById(R.id.webViewMeanings);
        pageLoaded(page, () -> service.currentMeaningHtml != null);
        assertEquals("javascript:switchToTapMode(null);", shadowOf(page).getLastLoadedUrl());
        assertTrue(service.currentMeaningHtml.contains("The round fruit of an apple tree"));
        // The newest history item is the last in getItems, at index getCount() - 1.
        assertEquals("apple", WordListStore.getInstance().history.getItems().get(WordListStore.getInstance().history.getCount() - 1).getWord());

        // The pronunciation is stored without its .mp3 extension under the internal files dir;
        // waitFor because it is fetched in the background.
        File sound = new File(DictBoxApp.getInstance().getInternalFilesDir() + "/sounds/en/apple");
        assertTrue(waitFor(sound::exists));

        // typing offers suggestions; picking one looks it up
        EditText input = service.searchDialog.findViewById(R.id.editTextWord);
        input.requestFocus();
        input.setText("hou");
        // Advancing the looper clock 300 ms lets any suggestion work posted with a delay after the
        // text change run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ListView words = service.searchDialog.findViewById(R.id.listViewWords);
        assertTrue(waitFor(() -> words.getVisibility() == View.VISIBLE && words.getCount() > 0));
        assertEquals("house", ((WordItem) words.getItemAtPosition(0)).getWord());
        // Picking row 0 makes "house" the current word and hides the suggestion list.
        words.performItemClick(null, 0, 0);
        assertEquals("house", service.currentWord);
        assertEquals(View.GONE, words.getVisibility());

        // the star keeps the word; the menu's Exit stops the service
        service.searchDialog.findViewById(R.id.buttonBookmarkAddRemove).performClick();
        assertTrue(WordListStore.getInstance().bookmarks.containsWord("house"));
        service.searchDialog.findViewById(R.id.imgMenu).performClick();
        ListView menu = service.searchDialog.findViewById(R.id.listViewMenu);
        // Menu row 1 is Exit; it must dismiss the dialog and have the service stop itself.
        menu.performItemClick(null, 1, 1);
        assertFalse(service.searchDialog.isShowing());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void copiedWordOpensSmartSearchPopupAndItStartsAgainWithTheApp() {
        LiveTranslationActivity live = openLiveTranslation();
        ShadowSettings.setCanDrawOverlays(true);
        live.findViewById(R.id.switchSmartSearch).performClick();
        Intent started = shadowOf(live).getNextStartedService();
        assertEquals(SmartSearchService.class.getName(), started.getComponent().getClassName());
        SmartSearchService service = Robolectric.buildService(SmartSearchService.class, started).create().startCommand(0, 1).get();

        // A long phrase must open no popup, while " water " with spaces does, and history records
        // it trimmed as "water".
        copy("a phrase that is far too long for the popup");
        assertTrue(service.dialog == null);
        copy(" water ");
        assertTrue(service.dialog != null && service.dialog.isShowing());
        WebView page = service.dialog.findViewById(R.id.webViewMeanings);
        pageLoaded(page, () -> service.meaningsHtml != null);
        assertEquals("javascript:hideFlashCardIndicator('img-loading');", shadowOf(page).getLastLoadedUrl());
        assertTrue(service.meaningsHtml.contains("The clear liquid without colour"));
        assertTrue(WordListStore.getInstance().history.containsWord("water"));
        service.dialog.findViewById(R.id.buttonBookmarkAddRemove).performClick();
        assertTrue(WordListStore.getInstance().bookmarks.containsWord("water"));
        // "See more" starts MainActivity with the current word in its "word" extra.
        service.dialog.findViewById(R.id.btnSeeMore).performClick();
        Intent more = shadowOf(service).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("water", more.getStringExtra("word"));

        // switched off and on again, the new service's popup shows for a copied word
        service.onDestroy();
        SmartSearchService next = Robolectric.buildService(SmartSearchService.class, started).create().startCommand(0, 1).get();
        copy("house");
        assertTrue(next.dialog != null && next.dialog.isShowing());

        // a later start of the app, or of the device, starts the popup's service again
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the popup left on, a fresh MainActivity must start SmartSearchService itself, and
        // OnBoot does the same on boot completed.
        assertEquals(SmartSearchService.class.getName(), shadowOf(again).getNextStartedService().getComponent().getClassName());
        new OnBoot().onReceive(DictBoxApp.getInstance(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(SmartSearchService.class.getName(), shadowOf(DictBoxApp.getInstance()).getNextStartedService().getComponent().getClassName());
    }
}
