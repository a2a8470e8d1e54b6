/*
 * Checks a named word list against the notifications it posts and against a reload from disk.
 * Actions subscribes on the default EventBus and keeps, in arrival order, the word_action of each
 * entry in a word-list-changed SearchQuery. The test adds, re-adds and removes words, saves, then
 * drops the store singleton so that getInstance must read the list back.
 */
package com.dalvifen.dictbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dalvifen.dictbox.model.SearchQuery;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Word lists: add, remove and re-add kept on disk. */
public class WordListStoreTest extends AppTest {

    /** Collects the word actions each list posts for the cloud sync. */
    public static class Actions {
        public final List<String> seen = new ArrayList<>();

        @Subscribe
        public void on(SearchQuery query) {
            // Queries with any other word are ignored; matching ones must carry a List of Maps
            // under "word-actions".
            if (Config.notificationWordListChanged.equals(query.word)) {
                for (Object action : (List) query.extras.get("word-actions")) {
                    seen.add((String) ((Map) action).get("word_action"));
                }
            }
        }
    }

    private static List<String> words(WordList list) {
        List<String> words = new ArrayList<>();
        // Each item is formatted as word:count, for example "hello:2" for a word added twice.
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
        // Clearing the singleton makes the next getInstance build a new store, so the list must
        // come from what save wrote.
        WordListStore.instance = null;
        WordList reloaded = WordListStore.getInstance().findList("Travel");
        assertNotNull(reloaded);
        // Only hello remains, with count 2 from its two adds.
        assertEquals(Arrays.asList("hello:2"), words(reloaded));
    }
}
