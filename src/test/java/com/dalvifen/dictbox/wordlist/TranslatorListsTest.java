/*
 * Covers the translator's word-list screen, whose pages each show one stored list, dbsHistory or
 * dbsBookmark. Rows and buttons are acted on, and the saved JSON files are read directly. page
 * idles the looper and finds the added fragment for a list name. select long-presses a row to
 * begin selection. confirm presses the latest alert's positive button and idles. stored returns a
 * list's file text, so checks see what was written, not memory. History is written before the
 * activity is created, so its page loads those two entries.
 */
package com.dalvifen.dictbox.wordlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.dalvifen.dictbox.AppTest;
import com.dalvifen.dictbox.Config;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.WordItem;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListStore;
import com.dalvifen.dictbox.activity.BookmarkTranslatorActivity;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Translator lists (history and bookmark pages): add, copy, delete, delete all, pick. */
public class TranslatorListsTest extends AppTest {

    /**
     * The fragment must be added as well as match the name, so a detached fragment for the same
     * list is passed over; an AssertionError names a missing page.
     */
    static TranslatorWordListFragment page(BookmarkTranslatorActivity activity, String list) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TranslatorWordListFragment && ((TranslatorWordListFragment) fragment).wordListName.equals(list)
                    && fragment.isAdded()) {
                return (TranslatorWordListFragment) fragment;
            }
        }
        throw new AssertionError("no page " + list);
    }

    /** Long-presses the word's row, which starts editing with that row selected. */
    static void select(TranslatorWordListFragment page, String word) {
        // Finds the row by its word and calls the long-click listener directly, with a null view,
        // at that position.
        for (int i = 0; i < page.listView.getCount(); i++) {
            if (((WordItem) page.listView.getItemAtPosition(i)).getWord().equals(word)) {
                page.listView.getOnItemLongClickListener().onItemLongClick(page.listView, null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + word);
    }

    /**
     * Idles after the click so work the confirmation posts to the main looper completes before the
     * next check.
     */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String stored(String list) throws Exception {
        // Reads the list's file, the list name plus ".json" at WordListStore's path, as UTF-8.
        return FileUtils.readFileToString(new File(WordListStore.getListPath(list + ".json")), "UTF-8");
    }

    @Test
    public void addCopyDeleteAndDeleteAll() throws Exception {
        WordList history = WordListStore.getInstance().getOrCreateList("dbsHistory");
        // Two en→es entries are stored: hello→hola and house→casa.
        history.updateWord("hello", "hola", "", "en", "es", false, false);
        history.updateWord("house", "casa", "", "en", "es", false, false);
        WordListStore.getInstance().writeList("dbsHistory", history);
        BookmarkTranslatorActivity activity = Robolectric.buildActivity(BookmarkTranslatorActivity.class).setup().get();

        // copy "hello" from the history page to the bookmark list
        TranslatorWordListFragment historyPage = page(activity, "dbsHistory");
        assertEquals(2, historyPage.listView.getCount());
        select(historyPage, "hello");
        historyPage.copyButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CopyToTranslatorWordListDialog dialog = (CopyToTranslatorWordListDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("CopyToWordListTranslatorDialog");
        ListView lists = dialog.getView().findViewById(R.id.listWords);
        // The copy dialog must offer exactly one target list; clicking it copies hello with its
        // languages, and the bookmark file then holds "hola".
        assertEquals(1, lists.getCount());
        lists.performItemClick(null, 0, 0);
        assertTrue(WordListStore.getInstance().getOrCreateList("dbsBookmark").hasWord("hello", "en", "es"));
        assertTrue(stored("dbsBookmark").contains("hola"));

        // delete "house" from history
        historyPage = page(activity, "dbsHistory");
        select(historyPage, "house");
        historyPage.deleteButton.performClick();
        confirm();
        assertEquals(1, page(activity, "dbsHistory").listView.getCount());
        assertFalse(stored("dbsHistory").contains("casa"));

        // Delete All on the bookmark page empties that list only
        activity.findViewById(R.id.radioBookmark).performClick();
        select(page(activity, "dbsBookmark"), "hello");
        activity.findViewById(R.id.btnDeleteAll).performClick();
        confirm();
        assertFalse(stored("dbsBookmark").contains("hello"));
        assertTrue(stored("dbsHistory").contains("hello"));

        // a picked word goes back to the caller with its languages
        activity.findViewById(R.id.radioHistory).performClick();
        historyPage = page(activity, "dbsHistory");
        // A plain click on row 0, "hello", the only entry left, finishes with RESULT_OK and the
        // word and its target language "es" as extras.
        historyPage.listView.performItemClick(null, 0, 0);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("hello", result.getStringExtra("word"));
        assertEquals("es", result.getStringExtra("to"));

        // in Recents mode (no bookmark page), Delete All empties the history even with the bookmark page remembered
        DictBoxApp.putPreference(Config.wordListTransIndexKey, 1);
        BookmarkTranslatorActivity recents = Robolectric.buildActivity(BookmarkTranslatorActivity.class,
                new Intent().putExtra("hide_favourite", true)).setup().get();
        recents.findViewById(R.id.btnDeleteAll).performClick();
        confirm();
        assertFalse(stored("dbsHistory").contains("hello"));
    }
}
