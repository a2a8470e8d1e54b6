/*
 * Robolectric tests of the main screen's tools, reusing the start(), search(), tap(), dialog() and
 * started() helpers of MainScreenTest. They cover walking and editing history, starring and noting
 * a word, jumping to one dictionary on the page, events sent from the meaning page, pronunciation,
 * and the drawer menu. Two tests write files under a server folder and call startServer, so the
 * app's config and lists come from those files. Started activities and services are drained in
 * loops before an action, so the next one read is the one that action caused.
 */
package com.dalvifen.dictbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvifen.dictbox.activity.FlashCardActivity;
import com.dalvifen.dictbox.activity.OnlineImagesActivity;
import com.dalvifen.dictbox.model.WordListItem;
import com.dalvifen.dictbox.service.ServiceFloating;

import org.apache.commons.io.FileUtils;
import org.arasthel.googlenavdrawermenu.adapters.NavigationDrawerItem;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/** Jobs 6-11 on the main screen: pronunciation, history, star and notes, jump-to, page bridge, drawer. */
public class MainToolsTest extends MainScreenTest {

    /**
     * Passes a real row view built by the adapter, so listeners that use the clicked view get one;
     * the position is also passed as the id.
     */
    void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Presses the positive button of the latest alert, as the delete and clear prompts need, then
     * lets queued work run.
     */
    void confirm() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    @Test
    public void historyPrevNextAndItsList() throws Exception {
        start(launcher());
        // After these three searches, history holds hello, book, apple newest first, and the
        // selected word is hello.
        for (String word : new String[] {"apple", "book", "hello"}) search(word);
        ViewGroup bottom = activity.findViewById(R.id.layoutBottomArea);
        // The first two children of the bottom area are used as the prev and next buttons.
        View prev = bottom.getChildAt(0);
        View next = bottom.getChildAt(1);
        StringBuilder walked = new StringBuilder();
        // Traced from hello: prev gives book, prev gives apple, prev stays on apple at the oldest
        // end; next gives book, next hello, next stays on hello. The walk stops at both ends and
        // adds no history, so the count stays 3.
        for (View button : new View[] {prev, prev, prev, next, next, next}) {
            button.performClick();
            walked.append(activity.selectedWord).append(' ');
        }
        assertEquals("book apple apple book hello hello ", walked.toString());
        assertEquals(3, WordListStore.getInstance().history.getCount());

        shadowOf(activity).clickMenuItem(R.id.action_history);
        assertEquals(View.VISIBLE, activity.mainLayout.getVisibility());
        // listAsText gives one word per line, each ending in a newline, newest first.
        assertEquals("hello\nbook\napple\n", activity.listAsText());
        // Child 1 of mainLayout holds the list buttons; the clicks below use 0 as edit, 1 as
        // share, 2 as flash cards and 3 as clear.
        ViewGroup listButtons = (ViewGroup) activity.mainLayout.getChildAt(1);
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        listButtons.getChildAt(1).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        // Share goes through a chooser, whose wrapped intent carries the list text.
        assertEquals("hello\nbook\napple\n", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        listButtons.getChildAt(2).performClick();
        assertNotNull(started(FlashCardActivity.class));
        // Flash cards take their words from itemCache, which must equal the history list.
        assertEquals(WordListStore.getInstance().history, DictBoxApp.getInstance().itemCache);

        // edit mode: delete one word, then clear the list; both are kept on disk
        listButtons.getChildAt(0).performClick();
        // In edit mode, row 1 is 'book'; its delete button asks first, and after confirm the list
        // is hello and apple.
        View row = activity.wordListView.getAdapter().getView(1, null, activity.wordListView);
        row.findViewById(R.id.buttonDelete).performClick();
        confirm();
        assertEquals("hello\napple\n", activity.listAsText());
        listButtons.getChildAt(3).performClick();
        confirm();
        assertEquals("", activity.listAsText());
        // Setting WordListStore's static instance field to null makes getInstance() build a new
        // store. Its zero count then shows that the clear was saved, not just held in memory.
        Field store = WordListStore.class.getDeclaredField("instance");
        store.setAccessible(true);
        store.set(null, null);
        assertEquals(0, WordListStore.getInstance().history.getCount());
    }

    @Test
    public void starAWordIntoListsAndNoteIt() {
        start(launcher());
        search("water");
        // The star opens BookmarkDialog; clicking its row 0 must add the word to bookmarks and
        // switch the star icon to ic_action_star_10.
        activity.bookmarkButton.performClick();
        ListView lists = dialog("BookmarkDialog").getView().findViewById(R.id.listWords);
        clickRow(lists, 0);
        assertTrue(WordListStore.getInstance().bookmarks.containsWord("water"));
        assertEquals(R.drawable.ic_action_star_10, shadowOf(activity.bookmarkButton.getDrawable()).getCreatedFromResId());
        shadowOf(activity).clickMenuItem(R.id.action_bookmarks);
        assertEquals("water\n", activity.listAsText());

        activity.bookmarkButton.performClick();
        lists = dialog("BookmarkDialog").getView().findViewById(R.id.listWords);
        // The rows are scanned for the item whose type is 6, which opens NotesDialog, instead of
        // clicking a fixed position.
        for (int i = 0; i < lists.getCount(); i++) {
            if (((WordListItem) lists.getItemAtPosition(i)).type == 6) clickRow(lists, i);
        }
        View notes = dialog("NotesDialog").getView();
        ((EditText) notes.findViewById(R.id.editTextNotes)).setText("drink eight glasses");
        // Pages are cleared before Done so the note text must come from a fresh setMeaningContent
        // call.
        pages.clear();
        notes.findViewById(R.id.btnDone).performClick();
        assertTrue(waitFor(() -> page() != null && page().contains("drink eight glasses")));

        activity.bookmarkButton.performClick();
        // Clicking row 0 a second time removes the word, and the icon returns to
        // ic_action_star_0_dark.
        clickRow((ListView) dialog("BookmarkDialog").getView().findViewById(R.id.listWords), 0);
        assertFalse(WordListStore.getInstance().bookmarks.containsWord("water"));
        assertEquals(R.drawable.ic_action_star_0_dark, shadowOf(activity.bookmarkButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void jumpToADictionaryOfThePage() {
        start(launcher());
        search("hello");
        pages.clear();
        // Submitted without waiting, so the page for 'world' is still loading when the dialog
        // opens.
        activity.searchView.setQuery("world", true);
        // online dictionaries still loading are left out of the list
        activity.findViewById(R.id.buttonQuickNavigate).performClick();
        ListView rows = dialog("QuickNavigationDialog").getView().findViewById(R.id.listWords);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rows.getCount(); i++) {
            names.append(((com.dalvifen.dictbox.model.Category) rows.getItemAtPosition(i)).name).append('|');
        }
        // Four rows: 'Manage Dictionaries', 'Web Dictionaries', 'Dictionaries', then 'English
        // Dictionary' at position 3.
        assertEquals("Manage Dictionaries|Web Dictionaries|Dictionaries|English Dictionary|", names.toString());
        // Picking the dictionary row loads a javascript call carrying that dictionary's id.
        clickRow(rows, 3);
        assertEquals("javascript:showDictionaryMeaningWithId('english_basic');",
                shadowOf(activity.meaningsWebView).getLastLoadedUrl());
    }

    @Test
    public void meaningPageEventsReachTheScreen() throws Exception {
        start(launcher());
        search("hello");
        // onMeaningHidden names the dictionary id after '&'. Stopping the screen saves the hidden
        // ids as a JSON array under hidden-dicts, and the next page call passes that array as its
        // last argument.
        assertTrue(tap("dbevent://onMeaningHidden&english_basic"));
        controller.pause().stop();
        assertEquals("[\"english_basic\"]", DictBoxApp.getPreferences().getJSONArray("hidden-dicts").toString());
        start(launcher());
        search("world");
        assertTrue(page().endsWith("','[\"english_basic\"]');"));

        while (shadowOf(activity).getNextStartedActivity() != null) ;
        // The openGoogle event starts a web search url for the current word.
        tap("dbevent://webview_openGoogle&");
        assertEquals("https://www.google.com/search?q=world", shadowOf(activity).getNextStartedActivity().getDataString());
        tap("dbevent://changePictureImage&");
        Intent pictures = started(OnlineImagesActivity.class);
        assertEquals("world", pictures.getStringExtra("word"));
        shadowOf(activity).receiveResult(pictures, android.app.Activity.RESULT_OK,
                new Intent().putExtra(Config.picturePathKey, "/pics/world.jpg").putExtra("word", "world"));
        assertEquals("javascript:updatePicDictWithURL('file:///\\/pics\\/world.jpg');",
                shadowOf(activity.meaningsWebView).getLastLoadedUrl());
    }

    @Test
    public void pronunciationDownloadsPlaysAndFallsBackToSpeech() throws Exception {
        // The served folder holds appconfig.json with an empty banner key and a sound file at
        // sounds/en-US/hello.
        File data = new File(DictBoxApp.getInternalFilesDir(), "server");
        FileUtils.writeStringToFile(new File(data, "appconfig.json"), "{\"and-admob-banner\": \"\"}", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(data, "sounds/en-US/hello"), "RIFF", StandardCharsets.UTF_8);
        startServer(data);
        start(launcher());
        // Waits until the settings fetched from the server carry sound_urls_and_langs before any
        // pronunciation.
        assertTrue(waitFor(() -> DictBoxApp.getSettingsJsonOrEmpty().has("sound_urls_and_langs")));
        // the system's voice check passes: the screen then makes its text-to-speech
        Intent check = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Started-for-result intents are drained until the voice data check appears; a passing
        // result lets the screen make its text-to-speech, and US English is then marked available.
        while (!TextToSpeech.Engine.ACTION_CHECK_TTS_DATA.equals(check.getAction())) {
            check = shadowOf(activity).getNextStartedActivityForResult().intent;
        }
        shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        File sound = new File(activity.soundFilePath("en-US"), "hello");

        search("hello");
        // With auto pronounce off, a search downloads no sound; the menu item turns auto pronounce
        // on.
        assertFalse(sound.exists());
        shadowOf(activity).clickMenuItem(R.id.action_AutoPronounce);
        search("hello");
        // once downloaded the sound is checked, loaded again and played
        assertTrue(waitFor(() -> {
            try {
                shadowOf(activity.soundPool).notifyPathLoaded(sound.getAbsolutePath(), true);
            } catch (IllegalArgumentException notLoadedYet) {
                return false;
            }
            return shadowOf(activity.soundPool).wasPathPlayed(sound.getAbsolutePath());
        }));

        // no sound on the server: the word is spoken
        search("world");
        // The server has no sound for 'world', so the fallback speaks the word through
        // text-to-speech.
        assertTrue(waitFor(() -> "world".equals(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText())));
        // a word no dictionary knows: the language is asked for
        pages.clear();
        // No dictionary knows 'zzyzx', and the sound button then opens PronunciationDialog instead
        // of playing anything.
        activity.searchView.setQuery("zzyzx", true);
        activity.soundButton.performClick();
        assertNotNull(dialog("PronunciationDialog"));
    }

    @Test
    public void drawerItemsStartTheirScreens() throws Exception {
        File data = new File(DictBoxApp.getInternalFilesDir(), "server");
        FileUtils.writeStringToFile(new File(data, "appconfig.json"), "{\"and-admob-banner\": \"\"}", StandardCharsets.UTF_8);
        StringBuilder apps = new StringBuilder("[");
        // Builds a JSON array of four entries, App 1 to App 4 with ids com.example.app1 to app4;
        // only the first three later appear as drawer rows with id 8.
        for (int i = 1; i <= 4; i++) apps.append(i > 1 ? "," : "").append("{\"title\":\"App ").append(i).append("\",\"bundleid\":\"com.example.app").append(i).append("\"}");
        FileUtils.writeStringToFile(new File(data, "more_apps.json"), apps + "]", StandardCharsets.UTF_8);
        startServer(data);
        // Overlay drawing is allowed, so the floating-service item can start its service.
        ShadowSettings.setCanDrawOverlays(true);
        start(launcher());
        ViewGroup drawer = activity.findViewById(R.id.navigation_drawer_container);
        ListView menu = (ListView) drawer.getChildAt(1);
        // Waits for the menu to grow past 22 rows before walking it.
        assertTrue(waitFor(() -> menu.getCount() > 22));
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        while (shadowOf(activity.getApplication()).getNextStartedService() != null) ;

        Intent wordbook = null;
        Map<Integer, String> seen = new TreeMap<>();
        // Each row's outcome is read in a fixed order: a started service with its openFloating
        // flag, else a component's short class name, else a chooser's inner action, else a data
        // url, else 'ask' when an alert was shown. Rows sharing an id are joined with ', ', so the
        // three app rows meet under 8.
        for (int i = 0; i < menu.getCount(); i++) {
            NavigationDrawerItem item = (NavigationDrawerItem) menu.getItemAtPosition(i);
            // Rows whose id is below 1 are skipped.
            if (item.id < 1) continue;
            // Reset so 'ask' is only reported for an alert opened by this click.
            ShadowAlertDialog.reset();
            menu.performItemClick(null, i, i);
            Intent screen = shadowOf(activity).getNextStartedActivity();
            Intent service = shadowOf(activity.getApplication()).getNextStartedService();
            // The Wordbook intent is kept so a result can be sent back to it later.
            if (item.id == 1) wordbook = screen;
            String shown = "";
            if (service != null) {
                shown = service.getComponent().getShortClassName() + " " + service.getBooleanExtra(Config.openFloatingKey, false);
            } else if (screen != null && screen.getComponent() != null) {
                shown = screen.getComponent().getShortClassName();
            } else if (screen != null && Intent.ACTION_CHOOSER.equals(screen.getAction())) {
                shown = ((Intent) screen.getParcelableExtra(Intent.EXTRA_INTENT)).getAction();
            } else if (screen != null) {
                shown = screen.getDataString();
            } else if (ShadowAlertDialog.getLatestAlertDialog() != null) {
                shown = "ask";
            }
            seen.merge(item.id, shown, (a, b) -> a + ", " + b);
        }
        // Ids 3 and 10 start nothing the loop can see, and 12 only shows an alert.
        Map<Integer, String> expected = new TreeMap<>();
        expected.put(1, ".activity.BookmarkActivity");
        expected.put(2, Intent.ACTION_SEND);
        expected.put(3, "");
        expected.put(4, ".service.ServiceFloating true");
        expected.put(5, ".activity.PreferenceActivity");
        expected.put(6, "market://details?id=com.dalvifen.dictbox");
        expected.put(7, ".DictsManagerActivity");
        expected.put(8, "market://details?id=com.example.app1, market://details?id=com.example.app2, market://details?id=com.example.app3");
        expected.put(9, ".activity.ListFlashCardActivity");
        expected.put(10, "");
        expected.put(11, ".activity.RelatedAppActivity");
        expected.put(12, "ask");
        expected.put(13, Intent.ACTION_SENDTO);
        expected.put(14, ".activity.LiveTranslationActivity");
        expected.put(15, "https://social.example/app-page");
        expected.put(16, ".activity.BackupSyncActivity");
        assertEquals(expected, seen);
        // After the walk, a fragment tagged NotificationDialog must exist.
        assertNotNull(dialog("NotificationDialog"));
        // a word picked in the Wordbook comes back to be looked up here
        pages.clear();
        // Returning wordSelectedKey 'house' for the Wordbook intent makes the screen look it up.
        shadowOf(activity).receiveResult(wordbook, android.app.Activity.RESULT_OK, new Intent().putExtra(Config.wordSelectedKey, "house"));
        assertTrue(waitFor(() -> page() != null && page().contains("A building for people")));

        // The quick search menu item must start ServiceFloating with openFloatingKey set to true,
        // as drawer item 4 does.
        shadowOf(activity).clickMenuItem(R.id.action_quicksearch);
        Intent quick = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(ServiceFloating.class.getName(), quick.getComponent().getClassName());
        assertTrue(quick.getBooleanExtra(Config.openFloatingKey, false));
    }
}
