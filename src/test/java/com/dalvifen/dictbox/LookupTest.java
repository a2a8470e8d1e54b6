/*
 * Robolectric tests of the main screen's look-up paths, built on the MainScreenTest helpers.
 * start() launches MainActivity with an intent, waits for the bundled dictionaries and wraps the
 * meaning WebView's client so each javascript: call lands in pages. page() returns the last
 * setMeaningContent call of those, or null. Most checks clear pages before an action, then assert
 * on page() and on the history list of WordListStore. Events collects SearchQuery words posted on
 * the default EventBus, which is how the first test sees the notice sent when the screen stops.
 */
package com.dalvifen.dictbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;

import com.dalvifen.dictbox.model.SearchQuery;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 1-5: the start, the first-run install, looking a word up, suggestions, intents, quick look-up. */
public class LookupTest extends MainScreenTest {

    /**
     * Subscriber that keeps the word of each SearchQuery posted on the bus it is registered with;
     * it only sees what is posted after registration.
     */
    public static class Events {
        /**
         * Kept in posting order, and a word posted twice is stored twice.
         */
        final List<String> names = new ArrayList<>();

        @Subscribe
        public void on(SearchQuery query) {
            names.add(query.word);
        }
    }

    /**
     * Builds the activity directly instead of calling start(), so the meaning page's client is not
     * wrapped; only the install and the first-screen state are checked.
     */
    @Test
    public void startsToMainScreenAfterInstallingBundledDictionaries() {
        controller = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
        activity = controller.get();
        // The test treats dictInstaller turning null as the end of the bundled install; by then
        // the first shown dialog, the install progress, must be closed.
        assertTrue(waitFor(() -> DictBoxApp.getInstance().dictInstaller == null));
        Dialog progress = ShadowDialog.getShownDialogs().get(0);
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
        assertEquals("English Dictionary", DictionaryManager.getInstance().findByName("english_basic").getName());
        assertEquals(105, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("Dict Box", activity.actionBarTitle.getText().toString());
        assertEquals(View.VISIBLE, activity.mainLayout.getVisibility());
        assertTrue(activity.searchItem.isActionViewExpanded());
        assertEquals("English or Tiếng Việt", activity.searchView.getQueryHint().toString());

        // leaving the screen asks the sync manager to keep what it has not sent yet
        Events events = new Events();
        EventBus.getDefault().register(events);
        // pause().stop() drives onPause and onStop, so the saving notice must be posted by then;
        // this is why the subscriber was registered just before.
        controller.pause().stop();
        assertTrue(events.names.contains(Config.notificationPrepareForSaving));
    }

    @Test
    public void typedWordShowsItsMeaningFromTheBundledDictionary() {
        start(launcher());
        search("hello");
        // The english_basic block must be marked display:block in the html passed to
        // setMeaningContent.
        assertTrue(page().contains("<div class=\"dict\" id=\"english_basic\" style=\"display:block;\">"));
        assertTrue(page().contains("<i>exclamation</i> Used as a greeting"));
        assertEquals("hello", activity.actionBarTitle.getText().toString());
        // Showing a meaning hides mainLayout, the area that holds the word lists.
        assertEquals(View.GONE, activity.mainLayout.getVisibility());
        assertTrue(WordListStore.getInstance().history.containsWord("hello"));
    }

    @Test
    public void suggestionsAppearWhileTyping() {
        start(launcher());
        activity.searchView.setQuery("wor", false);
        // The main looper is advanced 300 ms so delayed suggestion work can run before the adapter
        // is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Three rows are expected: two dictionary words, then the translate row last.
        assertTrue(waitFor(() -> activity.wordListView.getAdapter().getCount() == 3));
        ListAdapter rows = activity.wordListView.getAdapter();
        assertEquals("word", ((WordItem) rows.getItem(0)).getWord());
        assertEquals("world", ((WordItem) rows.getItem(1)).getWord());
        assertTrue(((WordItem) rows.getItem(2)).isTranslateItem());

        // the "Translate online" row opens the translator page for the typed text
        activity.wordListView.performItemClick(null, 2, 2);
        // started() drains the started intents until one targets WebViewActivity. Its url ends
        // with the typed text 'wor', and no meaning page is sent for it.
        Intent web = started(com.dalvifen.dictbox.activity.WebViewActivity.class);
        assertEquals("https://translate.google.com/#auto/vi/wor", web.getStringExtra("url"));
        assertNull(page());

        // spelling suggestions (from the spell service's script) show above the list; a tap looks one up
        List<String> spelled = activity.parseSpellSuggestions(
                "document.getElementById('spellSug').innerHTML = '<a href=\"#1\">word</a> or <a href=\"#2\">world</a>';");
        // parseSpellSuggestions pulls the anchor texts out of the script's innerHTML in order, so
        // 'word' comes before 'world'.
        assertEquals(Arrays.asList("word", "world"), spelled);
        activity.showSpellSuggestions(spelled, "wor");
        assertEquals(View.VISIBLE, activity.suggestionListView.getVisibility());
        // Row 1 is 'world', so tapping it must bring its meaning and a history entry.
        activity.suggestionListView.performItemClick(null, 1, 1);
        assertTrue(waitFor(() -> page() != null && page().contains("The earth, with all its countries")));
        assertTrue(WordListStore.getInstance().history.containsWord("world"));
    }

    @Test
    public void searchWithEmptyBoxLooksNothingUp() {
        start(launcher());
        // Spaces only, then a single no-break space, are submitted; neither may count as a word.
        activity.searchView.setQuery("   ", true);
        activity.searchView.setQuery("\u00A0", true);
        // This condition never holds, so waitFor lets queued work run until it gives up, before
        // the negative checks.
        waitFor(() -> false);
        assertNull(page());
        assertEquals(0, WordListStore.getInstance().history.getCount());
    }

    @Test
    public void wordsHandedOnByIntentsAreLookedUp() {
        start(launcher());
        // Pages from the launcher start are dropped so page() only sees the shared text's look-up.
        pages.clear();
        start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "water"));
        assertTrue(page().contains("The clear liquid"));
        // the shared text is handled once: a later word stays when the screen comes back
        search("house");
        // After a pause and resume, the shared 'water' must not be looked up again: selectedWord
        // stays 'house'.
        controller.pause().resume();
        assertEquals("house", activity.selectedWord);

        pages.clear();
        // Text sent for processing is trimmed before the look-up, so ' book ' is stored in history
        // as 'book'.
        start(new Intent(Intent.ACTION_PROCESS_TEXT).putExtra(Intent.EXTRA_PROCESS_TEXT, " book "));
        assertTrue(page().contains("A set of printed pages"));
        assertTrue(WordListStore.getInstance().history.containsWord("book"));

        // a word-reminder notification: its word is shown with the reminder dialog
        pages.clear();
        // An intent with a word and open_from_notification shows that word with
        // WordReminderAlertDialog; its remember button adds the word to the remembered list.
        start(new Intent().putExtra("word", "apple").putExtra("open_from_notification", true));
        assertTrue(page().contains("The round fruit"));
        dialog("WordReminderAlertDialog").getView().findViewById(R.id.btnRemember).performClick();
        assertTrue(WordListStore.getInstance().remembered.containsWord("apple"));

        // with clipboard look-up turned on, a new copied word is looked up when the screen shows
        DictBoxApp.putPreference(Config.disabledAutoClipboardLookupKey, false);
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "house"));
        pages.clear();
        // A fresh start reads the clipboard, now 'house', because the preference that disables
        // clipboard look-up was just set to false.
        start(launcher());
        assertTrue(page().contains("A building for people"));
    }

    @Test
    public void wordLinkOpensQuickLookupAndFullLookup() {
        start(launcher());
        search("hello");
        // tap() returns true when the client handles the url. A bword: link opens quick look-up
        // with the word, its trailing full stop dropped, and the quick pane loads the same meaning
        // page url.
        assertTrue(tap("bword://world."));
        assertEquals(View.VISIBLE, activity.quickLookupLayout.getVisibility());
        assertEquals("world", activity.quickLookupEdit.getText().toString());
        assertEquals(activity.meaningPageUrl(), shadowOf(activity.quickLookupWebView).getLastLoadedUrl());
        assertTrue(WordListStore.getInstance().history.containsWord("world"));

        // in tap mode a tapped word comes with its neighbours; the one the dictionaries know is looked up
        tap("dbevent://webview_onWLinkClicked&" + Uri.encode("[\"the\",\"water,\",\"falls\"]"));
        // The tap-mode event carries a url-encoded JSON array of the word and its neighbours.
        // After 500 ms of looper time, 'water' must be chosen with its trailing comma gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("water", activity.quickLookupEdit.getText().toString());

        pages.clear();
        ViewGroup bar = activity.findViewById(R.id.layoutMiddleBar);
        // Each Button in the middle bar is clicked in turn; together they must close quick look-up
        // and send 'water' to the main meaning page.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof Button) bar.getChildAt(i).performClick();
        }
        assertEquals(View.GONE, activity.quickLookupLayout.getVisibility());
        assertTrue(waitFor(() -> page() != null && page().contains("The clear liquid")));
    }
}
