package com.dalvifen.dictbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import com.dalvifen.dictbox.model.SearchQuery;
import com.dalvifen.dictbox.wordlist.NotesDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Word lists: add, remove and re-add kept on disk; history order; a note kept on a word. */
public class WordListStoreTest extends AppTest {

    /** Collects the word actions each list posts for the cloud sync. */
    public static class Actions {
        public final List<String> seen = new ArrayList<>();

        @Subscribe
        public void on(SearchQuery query) {
            if (Config.notificationWordListChanged.equals(query.word)) {
                for (Object action : (List) query.extras.get("word-actions")) {
                    seen.add((String) ((Map) action).get("word_action"));
                }
            }
        }
    }

    private static List<String> words(WordList list) {
        List<String> words = new ArrayList<>();
        for (SavedWord item : list.getItems()) words.add(item.getWord() + ":" + item.getCount());
        return words;
    }

    @Test
    public void addRemoveReAddSurvivesReload() {
        WordList list = WordListStore.getInstance().getOrCreateList("Travel");
        Actions actions = new Actions();
        EventBus.getDefault().register(actions);

        list.addWordQuick("hello");
        list.addWordQuick("world");
        list.addWordQuick("hello");
        list.removeWordRecorded("world");
        list.save(true);

        // re-adding a word is a removal followed by an add
        assertEquals(Arrays.asList("add", "add", "remove", "add", "remove"), actions.seen);
        WordListStore.instance = null;
        WordList reloaded = WordListStore.getInstance().findList("Travel");
        assertNotNull(reloaded);
        assertEquals(Arrays.asList("hello:2"), words(reloaded));
    }

    @Test
    public void historyKeepsNewestLastAndIsSavedAtOnce() {
        WordListStore.getInstance().addToHistory("apple");
        WordListStore.getInstance().addToHistory("pear");
        WordListStore.getInstance().addToHistory("apple");

        WordListStore.instance = null;
        assertEquals(Arrays.asList("pear:1", "apple:2"), words(WordListStore.getInstance().history));
    }

    @Test
    public void noteIsKeptOnTheWord() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NotesDialog dialog = new NotesDialog();
        dialog.setWord("apple");
        dialog.show(activity.getSupportFragmentManager(), "NotesDialog");
        waitFor(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
        ((EditText) dialog.getDialog().findViewById(R.id.editTextNotes)).setText("a fruit\nred or green");
        dialog.getDialog().findViewById(R.id.btnDone).performClick();

        WordListStore.instance = null;
        assertEquals("a fruit<br/>red or green", WordListStore.getInstance().notes.findWord("apple").getNotes());
        NotesDialog again = new NotesDialog();
        again.setWord("apple");
        again.show(activity.getSupportFragmentManager(), "NotesDialog2");
        waitFor(() -> again.getDialog() != null && again.getDialog().isShowing());
        assertEquals("a fruit\nred or green",
                ((EditText) again.getDialog().findViewById(R.id.editTextNotes)).getText().toString());
    }
}
