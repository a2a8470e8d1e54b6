/*
 * Drives the flash card screens under Robolectric. Bookmarks are seeded with three words, the
 * flash card service binding is faked, the main screen starts, and the drawer leads through the
 * list chooser to FlashCardActivity. The static helpers (startMain, clickDrawer, next, started)
 * are also called from the other test classes. The two tests flip a card, mark a word remembered
 * and jump to a card through the word list, then check that auto-play steps past remembered cards.
 * After taps the main looper is idled by hand, so posted work and dialog fragments have settled
 * before each assertion.
 */
package com.dalvifen.dictbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.dictbox.AppTest;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.MainActivity;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListStore;
import com.dalvifen.dictbox.adapter.FlashCardPagerAdapter;
import com.dalvifen.dictbox.service.FlashcardService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Flash cards for a list, reached from the drawer: flip, remembered, jump list, auto-play. */
public class FlashCardTest extends AppTest {

    /** The app's start: MainActivity from the launcher. */
    public static MainActivity startMain() {
        // setup() takes the activity through create, start, resume and visible, so the returned
        // activity has its views and options menu built.
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /** Chooses the drawer entry with the given id, as a tap in the drawer does. */
    public static void clickDrawer(MainActivity main, int id) {
        // The menu list is read as the drawer container's last child, and the ListView cast
        // depends on that child order.
        ViewGroup drawer = main.findViewById(R.id.navigation_drawer_container);
        ListView menu = (ListView) drawer.getChildAt(drawer.getChildCount() - 1);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Rows are matched by the drawer item's id, not by position, so lookups still work
            // when entries are hidden, as PurchaseTest shows for id 3 after a purchase.
            if (((org.arasthel.googlenavdrawermenu.adapters.NavigationDrawerItem) menu.getAdapter().getItem(i)).id == id) {
                // A null view is enough here, because performItemClick still calls the list's item
                // click listener with position i and id i.
                menu.performItemClick(null, i, i);
                return;
            }
        }
        // Reached only when no row carries the id.
        fail("no drawer entry " + id);
    }

    /** The activity of that type the given one started (others it started are passed over), set up. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Robolectric records started activities but does not launch them, so the intent found by
        // started is replayed into a fresh controller.
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /**
     * Drains the shadow's queue of started intents in order, so every intent up to and including
     * the match is consumed and a later call sees only later starts. Implicit intents without a
     * component are skipped. Returns null once the queue is empty, which PromoTest relies on.
     */
    public static Intent started(Activity from, Class<?> type) {
        // getNextStartedActivity removes each intent as it returns it, so the loop stops when the
        // queue is empty.
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        return null;
    }

    /** As the system does for bindService: the service is created and its binder handed back. */
    static void serviceAvailable() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        FlashcardService service = Robolectric.buildService(FlashcardService.class).create().get();
        // Registers the service's binder for the FlashcardService intent, so a later bindService
        // is answered with it. This runs before the activities start so that the binding is in
        // place when they bind.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, FlashcardService.class),
                new ComponentName(app, FlashcardService.class), service.onBind(null));
    }

    static void idle() {
        // Runs the tasks already due on the main looper without advancing the clock, so delayed
        // posts such as an auto-play timer stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the Bookmarks list (three words) in flash cards from the drawer. */
    static FlashCardActivity openBookmarkCards() {
        WordList bookmarks = WordListStore.getInstance().bookmarks;
        // The three bookmarks give the count of 3 that the row title and the pager adapter are
        // checked against.
        for (String word : new String[]{"apple", "house", "water"}) bookmarks.addWordQuick(word);
        bookmarks.save(true);
        serviceAvailable();
        MainActivity main = startMain();
        // waitFor polls until dictInstaller becomes null before the drawer is used, as the other
        // start-up tests also do.
        assertTrue(waitFor(() -> DictBoxApp.getInstance().dictInstaller == null));
        clickDrawer(main, 9);
        ListFlashCardActivity lists = next(main, ListFlashCardActivity.class);
        ListView listView = lists.findViewById(R.id.listWords);
        // The row is built straight from the adapter rather than taken from the list's children,
        // so the title check does not depend on layout. Position 1 must be Bookmarks.
        View row = listView.getAdapter().getView(1, null, listView);
        assertEquals("Bookmarks (3 words)", ((TextView) row.findViewById(R.id.tv_word)).getText().toString());
        listView.performItemClick(row, 1, 1);
        FlashCardActivity cards = next(lists, FlashCardActivity.class);
        // Lets work posted after creation run, so the pager's page views exist before page()
        // searches them.
        idle();
        return cards;
    }

    /**
     * Only the pages the pager has attached as children are searched, by the text in tv_Word. A
     * word whose page lies outside the pager's offscreen range raises the AssertionError.
     */
    static View page(ViewPager pager, String word) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (word.equals(((TextView) child.findViewById(R.id.tv_Word)).getText().toString())) return child;
        }
        throw new AssertionError("no page for " + word);
    }

    @Test
    public void flipRememberAndJump() {
        FlashCardActivity cards = openBookmarkCards();
        ViewPager pager = cards.findViewById(R.id.viewPager);
        FlashCardPagerAdapter adapter = (FlashCardPagerAdapter) pager.getAdapter();
        assertEquals(3, adapter.getCount());
        // The word at adapter position 0, which is the card shown first.
        String first = adapter.getWordAt(0);

        // the card shows its picture side; a tap on it turns it to the meaning
        View card = page(pager, first);
        assertEquals(View.VISIBLE, card.findViewById(R.id.imgViewFlashCard).getVisibility());
        card.findViewById(R.id.imgViewFlashCard).performClick();
        assertEquals(View.GONE, card.findViewById(R.id.imgViewFlashCard).getVisibility());
        WebView meaning = card.findViewById(R.id.webViewMeaning);
        assertEquals(View.VISIBLE, meaning.getVisibility());
        // The meaning reaches the WebView as a javascript: call, and waitFor polls until the last
        // loaded URL is that call and carries the dictionary's name.
        assertTrue(waitFor(() -> shadowOf(meaning).getLastLoadedUrl().startsWith("javascript:setMeaningContent")
                && shadowOf(meaning).getLastLoadedUrl().contains("English Dictionary")));

        // the tick opens the list chooser; "Remembered" takes the word
        card.findViewById(R.id.imgBookMark).performClick();
        // Lets the BookmarkDialog fragment transaction commit, so findFragmentByTag can find it.
        idle();
        DialogFragment dialog = (DialogFragment) cards.getSupportFragmentManager().findFragmentByTag("BookmarkDialog");
        ListView lists = dialog.getDialog().findViewById(R.id.listWords);
        // Position 1 in the chooser is the Remembered list, as the store check on the next line
        // confirms.
        lists.performItemClick(null, 1, 1);
        assertTrue(WordListStore.getInstance().remembered.containsWord(first));

        // the jump list marks the remembered word and a tap on a row moves the cards there
        shadowOf(cards).clickMenuItem(R.id.action_flashcard_list);
        // Consumes the jump list's intent, which is also the request intent that receiveResult is
        // given below.
        Intent jumpIntent = started(cards, FlashCardWordListActivity.class);
        FlashCardWordListActivity jump = Robolectric.buildActivity(FlashCardWordListActivity.class, jumpIntent).setup().get();
        ListView words = jump.findViewById(R.id.listWords);
        View firstRow = words.getAdapter().getView(0, null, words);
        // Row 0 is the word just remembered, so its check mark is visible.
        assertEquals(View.VISIBLE, firstRow.findViewById(R.id.imgViewCheckList).getVisibility());
        // Tapping row 2 sets a result and finishes the jump list.
        words.performItemClick(null, 2, 2);
        assertTrue(jump.isFinishing());
        // Robolectric does not deliver activity results by itself, so the jump list's result
        // intent is handed back by hand, and the cards activity then moves the pager to item 2.
        shadowOf(cards).receiveResult(jumpIntent, Activity.RESULT_OK,
                shadowOf(jump).getResultIntent());
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void autoPlaySkipsRememberedCards() {
        FlashCardActivity cards = openBookmarkCards();
        ViewPager pager = cards.findViewById(R.id.viewPager);
        FlashCardPagerAdapter adapter = (FlashCardPagerAdapter) pager.getAdapter();
        // Marks the word at position 1 remembered directly in the store, without going through the
        // dialog.
        WordListStore.getInstance().remembered.addWordQuick(adapter.getWordAt(1));

        // nothing moves until auto-play is switched on in the settings
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(0, pager.getCurrentItem());
        shadowOf(cards).clickMenuItem(R.id.action_flashcard_settings);
        idle();
        DialogFragment settings = (DialogFragment) cards.getSupportFragmentManager()
                .findFragmentByTag("FlashCardSettingsDialog");
        CheckBox autoPlay = settings.getDialog().findViewById(R.id.checkBox);
        assertFalse(autoPlay.isChecked());
        autoPlay.performClick();

        // every 4 seconds (the default interval) the next card not yet remembered
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(2, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, pager.getCurrentItem());
    }
}
