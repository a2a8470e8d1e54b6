package com.dalvifen.dictbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.dalvifen.dictbox.activity.BookmarkActivity;
import com.dalvifen.dictbox.wordlist.PronunciationDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

/**
 * The app config fetched at the start (job 24) and the pronunciations it leads to (job 6): the
 * sound of a word is downloaded from the server's URL templates into the sound cache.
 */
public class PronunciationTest extends AppTest {

    static File cached(String lang, String word) {
        return new File(DictBoxApp.getInternalFilesDir() + "/sounds/" + lang + "/" + word);
    }

    /** A sound fetched for a word list (DownloadManager) and for the main screen. */
    @Test
    public void configSoundTemplatesAndDownloads() throws Exception {
        WordListStore.getInstance().addToHistory("hello");
        File folder = DictsManagerTest.serverFolder();
        startServer(folder);
        MainActivity main = DictsManagerTest.startMain();
        assertTrue(waitFor(() -> DictBoxApp.getPreferences().optJSONObject(Config.appConfigKey) != null));

        // a word of an English dictionary, from the speaker of a word list: fetched in the preferred accent
        shadowOf(main).clickMenuItem(R.id.action_wordbook);
        BookmarkActivity wordbook = Robolectric.buildActivity(BookmarkActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        WordbookTest.row(WordbookTest.shownList(wordbook), "hello").findViewById(R.id.buttonSpeaker).performClick();
        DownloadManager sounds = DownloadManager.getInstance();
        assertTrue(waitFor(() -> sounds.soundPool != null));
        String hello = cached("en-US", "hello").getPath();
        assertArrayEquals(Files.readAllBytes(new File(folder, "sounds/en-US/hello.mp3").toPath()),
                Files.readAllBytes(new File(hello).toPath()));
        shadowOf(sounds.soundPool).notifyPathLoaded(hello, true);
        assertTrue(shadowOf(sounds.soundPool).wasPathPlayed(hello));

        // on the main screen, a word no dictionary knows: the language is asked (English, then the app's Vietnamese)
        main.searchView.setQuery("chao", true);
        main.findViewById(R.id.buttonSound).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PronunciationDialog dialog = (PronunciationDialog) main.getSupportFragmentManager()
                .findFragmentByTag("PronunciationDialog");
        ListView languages = dialog.getDialog().findViewById(R.id.listWords);
        languages.performItemClick(DictsManagerTest.row(languages, 1), 1, 1);
        assertTrue(waitFor(() -> cached("vi", "chao").length() > 0));
    }
}
