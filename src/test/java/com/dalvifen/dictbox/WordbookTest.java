/*
 * Robolectric tests of the Wordbook opened from the main screen, plus helpers that other tests
 * reuse. The helpers find the list of the current tab, read row texts from laid-out children, tap
 * rows, fetch showing dialogs by tag, type names, press Yes on the latest alert, and fake drags
 * and swipes with touch events. Most helpers end by running the main looper so posted work
 * finishes before the asserts. Each test seeds WordListStore first, starts MainActivity and opens
 * the Wordbook for a result. Several finish by nulling the store singleton, so a fresh load proves
 * what was saved.
 */
package com.dalvifen.dictbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvifen.dictbox.activity.BookmarkActivity;
import com.dalvifen.dictbox.activity.WordListOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The Wordbook (jobs 12-15): pick a word, edit a list, sort, manage lists; all from the main screen. */
public class WordbookTest extends AppTest {
    static {
        // a spinner tells its listener of a new selection at its next layout, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    static void idle() {
        // This runs only tasks already due on the main looper; delayed ones stay queued, which is
        // why some tests call idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Every test step begins only after the app's dictInstaller field has become null.
        assertTrue(waitFor(() -> DictBoxApp.getInstance().dictInstaller == null));
        return main;
    }

    /** The Wordbook as the main screen's toolbar button opens it, for a result (request 2). */
    public static ActivityController<BookmarkActivity> openWordbook(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_wordbook);
        // The toolbar button must start BookmarkActivity for a result with request code 2. The
        // controller is built from that exact intent so the result can be fed back to the main
        // screen later.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        ActivityController<BookmarkActivity> controller = Robolectric.buildActivity(BookmarkActivity.class, started.intent).setup();
        // Running the looper lets the pager create its page fragments before callers look for the
        // shown list.
        idle();
        return controller;
    }

    /** The word list of the tab shown in the Wordbook. */
    static ListView shownList(BookmarkActivity wordbook) {
        ViewPager pager = wordbook.findViewById(R.id.viewPager);
        // Running the looper first lets a pending page change create its fragment.
        idle();
        // A FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<item id>",
        // so the current item's id from the adapter rebuilds the tag of the shown tab's fragment.
        return wordbook.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":"
                + ((BookmarkActivity.WordListPagerAdapter) pager.getAdapter()).getItemId(pager.getCurrentItem()))
                .getView().findViewById(R.id.listViewWords);
    }

    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Only children currently laid out are read, so rows scrolled off screen are missing, and
        // an index here is a child index, not an adapter position.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row's text comes from textView if it has one, otherwise from tv_word.
            TextView text = row.findViewById(R.id.textView) != null ? row.findViewById(R.id.textView) : row.findViewById(R.id.tv_word);
            rows.add(text.getText().toString());
        }
        return rows;
    }

    static View row(ListView list, String text) {
        int i = rows(list).indexOf(text);
        // On failure the message includes the visible rows; a text shown twice yields its first
        // child.
        assertTrue(text + " in " + rows(list), i >= 0);
        return list.getChildAt(i);
    }

    static void tapRow(ListView list, String text) {
        View row = row(list, text);
        // Once the list is scrolled, the adapter position differs from the child index, so the
        // position is asked of the list.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, position);
        idle();
    }

    static DialogFragment dialog(FragmentActivity activity, String tag) {
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Finding the fragment isn't enough: its dialog must also be showing, and the tag names
        // the failure.
        assertTrue(tag, dialog != null && dialog.getDialog().isShowing());
        return dialog;
    }

    /** Types a name into the add/rename dialog and presses its button. */
    static void enterName(FragmentActivity activity, String tag, String name) {
        DialogFragment dialog = dialog(activity, tag);
        ((EditText) dialog.getDialog().findViewById(R.id.editText)).setText(name);
        dialog.getDialog().findViewById(R.id.addBtn).performClick();
        idle();
    }

    static void answerYes() {
        // This takes whichever AlertDialog was shown last, so it must be called right after the
        // action that opens the confirmation.
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static List<String> words(WordList list) {
        List<String> words = new ArrayList<>();
        for (SavedWord item : list.getItems()) words.add(item.getWord());
        return words;
    }

    @Test
    public void pickedWordIsLookedUpOnMainScreen() {
        WordListStore.getInstance().addToHistory("apple");
        WordListStore.getInstance().addToHistory("water");
        MainActivity main = startMain();
        BookmarkActivity wordbook = openWordbook(main).get();

        tapRow(shownList(wordbook), "water");

        // Tapping a row must close the Wordbook.
        assertTrue(wordbook.isFinishing());
        // Robolectric doesn't route activity results on its own, so the Wordbook's result code and
        // intent are passed back to the main screen by hand.
        shadowOf(main).receiveResult(wordbook.getIntent(), shadowOf(wordbook).getResultCode(),
                shadowOf(wordbook).getResultIntent());
        assertEquals("water", main.actionBarTitle.getText().toString());
        boolean found = false;
        // Any one result containing the definition text is enough; the loop ORs over all of them.
        for (DictMeaning result : main.meanings) found |= String.valueOf(result.meaning).contains("The clear liquid");
        assertTrue(found);
    }

    @Test
    public void reopensAtTheScrolledPlace() {
        // Forty words, word10 to word49, give the list enough rows to scroll.
        for (int i = 10; i < 50; i++) WordListStore.getInstance().history.addWordQuick("word" + i);
        MainActivity main = startMain();
        ListView list = shownList(openWordbook(main).get());
        // Row 20 becomes the first visible row before the top visible row is tapped, which closes
        // the Wordbook.
        list.setSelection(20);
        idle();
        tapRow(list, rows(list).get(0));

        ListView again = shownList(openWordbook(main).get());
        // The looper clock is advanced 400 ms so that delayed work also runs before the first
        // visible position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(20, again.getFirstVisiblePosition());
    }

    /** A word with no sound to download is spoken by text to speech once the voice data check passes. */
    @Test
    public void speakerFallsBackToTextToSpeech() {
        WordListStore.getInstance().addToHistory("water");
        BookmarkActivity wordbook = openWordbook(startMain()).get();
        // Opening the Wordbook starts the voice-data check for a result. Answering it with a pass
        // and marking US English available lets the speaker use text to speech.
        ShadowActivity.IntentForResult check = shadowOf(wordbook).getNextStartedActivityForResult();
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
        shadowOf(wordbook).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);

        row(shownList(wordbook), "water").findViewById(R.id.buttonSpeaker).performClick();
        // The test waits for "water" as the last spoken text of the latest text-to-speech
        // instance.
        assertTrue(waitFor(() -> "water".equals(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText())));
    }

    @Test
    public void deleteAndCopySelectedWords() {
        for (String word : new String[]{"apple", "house", "water"}) WordListStore.getInstance().addToHistory(word);
        WordListStore.getInstance().getOrCreateList("Travel");
        BookmarkActivity wordbook = openWordbook(startMain()).get();
        ListView list = shownList(wordbook);
        View copy = ((View) list.getParent()).findViewById(R.id.tv_Copy);
        View delete = ((View) list.getParent()).findViewById(R.id.tv_Delete);

        // a long press enters edit mode with that word selected; a tick selects another
        View apple = row(list, "apple");
        // The long-click listener is called directly instead of faking a held touch.
        list.getOnItemLongClickListener().onItemLongClick(list, apple, list.getPositionForView(apple), 0);
        idle();
        // In edit mode each row has a selection checkbox, so ticking water leaves apple and water
        // selected.
        row(list, "water").findViewById(R.id.checkBoxSelection).performClick();
        assertEquals(View.VISIBLE, copy.getVisibility());

        copy.performClick();
        // The two selected words are copied into Travel, then into the bookmarks list, picked by
        // its resource title.
        tapRow(dialog(wordbook, "CopyToWordListDialog").getDialog().findViewById(R.id.listWords), "Travel");
        assertTrue(waitFor(() -> WordListStore.getInstance().findList("Travel").getCount() == 2));
        copy.performClick();
        tapRow(dialog(wordbook, "CopyToWordListDialog").getDialog().findViewById(R.id.listWords),
                wordbook.getString(R.string.wordlist_bookmark));
        assertTrue(waitFor(() -> WordListStore.getInstance().bookmarks.getCount() == 2));

        delete.performClick();
        answerYes();
        // Yes deletes the two still-selected words from History, leaving house, and the delete
        // button is hidden afterwards.
        assertTrue(waitFor(() -> WordListStore.getInstance().history.getCount() == 1));
        assertEquals(Arrays.asList("house"), rows(shownList(wordbook)));
        assertEquals(View.GONE, delete.getVisibility());

        // selected words into a new list, which opens as the last tab
        list = shownList(wordbook);
        View house = row(list, "house");
        // Edit mode is entered again with only house selected.
        list.getOnItemLongClickListener().onItemLongClick(list, house, list.getPositionForView(house), 0);
        idle();
        ((View) list.getParent()).findViewById(R.id.tv_Copy).performClick();
        tapRow(dialog(wordbook, "CopyToWordListDialog").getDialog().findViewById(R.id.listWords),
                wordbook.getString(R.string.wordlist_new_list));
        enterName(wordbook, "AddNewBookMarkDialog", "Homes");
        ViewPager pager = wordbook.findViewById(R.id.viewPager);
        // The pager must reach six tabs with the new list selected at index 5.
        assertTrue(waitFor(() -> pager.getAdapter().getCount() == 6 && pager.getCurrentItem() == 5));
        assertEquals("Homes", pager.getAdapter().getPageTitle(5));
        assertEquals(Arrays.asList("house"), rows(shownList(wordbook)));

        // A new store rereads the lists from disk.
        WordListStore.instance = null;
        assertEquals(Arrays.asList("house"), words(WordListStore.getInstance().history));
        List<String> travel = words(WordListStore.getInstance().findList("Travel"));
        // Travel's stored order isn't asserted, so it is sorted before comparing.
        travel.sort(null);
        assertEquals(Arrays.asList("apple", "water"), travel);
        assertEquals(Arrays.asList("house"), words(WordListStore.getInstance().findList("Homes")));
        assertEquals(2, WordListStore.getInstance().bookmarks.getCount());
    }

    @Test
    public void sortByCountAndByWord() {
        // History gets water three times, house twice and apple once.
        for (String word : new String[]{"water", "house", "water", "apple", "house", "water"}) {
            WordListStore.getInstance().addToHistory(word);
        }
        BookmarkActivity wordbook = openWordbook(startMain()).get();
        Spinner spinner = wordbook.findViewById(R.id.toolbar_spinner);
        // On the History tab the spinner offers three sort choices, and index 2 is the one saved
        // as "By Count".
        assertEquals(3, spinner.getCount());

        spinner.setSelection(2);
        // With real spinner selection, the listener fires at the next layout, so the looper runs
        // for 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("By Count", DictBoxApp.getPreferences().optString(Config.sortByKey));
        // Counts above one show in brackets, highest first; apple's single count has no suffix.
        assertEquals(Arrays.asList("water (3)", "house (2)", "apple"), rows(shownList(wordbook)));

        // only the History tab offers the count order
        ViewPager pager = wordbook.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, pager.getCurrentItem());
        // Tab 1 has one choice fewer, and its selection is back at 0.
        assertEquals(2, spinner.getCount());
        assertEquals(0, spinner.getSelectedItemPosition());
        pager.setCurrentItem(0);
        idle();

        shadowOf(wordbook).clickMenuItem(R.id.action_sort);
        tapRow(dialog(wordbook, "SortDialog").getDialog().findViewById(R.id.listWords), "By Word");
        assertEquals(Arrays.asList("apple", "house", "water"), rows(shownList(wordbook)));
        // The preferences file on disk must hold the new sort as the JSON pair "SORTBY":"By Word".
        assertTrue(new String(readPreferences()).contains("\"SORTBY\":\"By Word\""));
    }

    static byte[] readPreferences() {
        try {
            // Any read error is rethrown unchecked, so callers need no throws clause.
            return java.nio.file.Files.readAllBytes(new File(DictBoxApp.getInstance().getPreferencesPath()).toPath());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Drags a row of a DragSortListView up or down onto another row, as a finger does. */
    static void drag(ListView list, int from, int to) {
        View start = list.getChildAt(from);
        View end = list.getChildAt(to);
        // The drag starts at the horizontal middle of the source row, at that row's vertical
        // centre.
        float x = start.getWidth() / 2f;
        float y0 = start.getTop() + start.getHeight() / 2f;
        float y1 = end.getTop() + end.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y0, 0));
        // Four moves 20 ms apart each cover a quarter of the distance: from y0 150 to y1 50 they
        // go to 125, 100, 75 and 50.
        for (int step = 1; step <= 4; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x,
                    y0 + (y1 - y0) * step / 4, 0));
        }
        // The up event lands on the target row's centre 100 ms after down, which ends the drag.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, y1, 0));
        idle();
    }

    /** Swipes a row of a DragSortListView sideways, as a finger does. */
    static void swipe(ListView list, int position) {
        View row = list.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // The swipe starts 10 px from the left edge, at the row's vertical centre.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int step = 1; step <= 4; step++) {
            // Four equal steps end 10 px from the right edge: a 500 px wide list gives x 130, 250,
            // 370 and 490.
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE,
                    10 + (list.getWidth() - 20) * step / 4f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, list.getWidth() - 10, y, 0));
        idle();
    }

    @Test
    public void addRenameDeleteAndReorderLists() {
        WordListStore.getInstance().getOrCreateList("Travel").addWordQuick("map");
        // Travel is saved with map, so the manage screen and the later rename have data on disk.
        WordListStore.getInstance().findList("Travel").save(true);
        ActivityController<BookmarkActivity> wordbookController = openWordbook(startMain());
        BookmarkActivity wordbook = wordbookController.get();
        shadowOf(wordbook).clickMenuItem(R.id.action_add);
        enterName(wordbook, "WordListActionDialog", "Work");
        ViewPager pager = wordbook.findViewById(R.id.viewPager);
        assertEquals("Work", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        // The word reminder points at Work, so deleting Work can be checked to reset it.
        DictBoxApp.putPreference(Config.wordListNotificationKey, "Work");
        shadowOf(wordbook).clickMenuItem(R.id.action_manage);
        Intent started = shadowOf(wordbook).getNextStartedActivity();
        assertEquals(WordListOrderActivity.class.getName(), started.getComponent().getClassName());
        // The Wordbook is paused and stopped but not destroyed, so it can resume later and show
        // the changes.
        wordbookController.pause().stop();
        ActivityController<WordListOrderActivity> manageController =
                Robolectric.buildActivity(WordListOrderActivity.class, started).setup();
        WordListOrderActivity manage = manageController.get();
        idle();
        ListView lists = manage.findViewById(R.id.dragSortListView);
        assertEquals(Arrays.asList("Travel", "Work"), rows(lists));

        shadowOf(manage).clickMenuItem(R.id.action_add);
        enterName(manage, "AddNewBookMarkDialog", "Food");
        assertEquals(Arrays.asList("Travel", "Work", "Food"), rows(lists));
        shadowOf(manage).clickMenuItem(R.id.action_add);
        // A name containing a slash is refused with a toast.
        enterName(manage, "AddNewBookMarkDialog", "/Food");
        assertEquals("Invalid name", ShadowToast.getTextOfLatestToast());

        // Dragging Food from row 2 to row 0 puts it first.
        drag(lists, 2, 0);
        assertEquals(Arrays.asList("Food", "Travel", "Work"), rows(lists));

        row(lists, "Travel").findViewById(R.id.checkBoxSelection).performClick();
        manage.findViewById(R.id.tv_Rename).performClick();
        enterName(manage, "AddNewBookMarkDialog", "Trips");
        // The renamed row appears later, so the test waits for it.
        assertTrue(waitFor(() -> rows(lists).contains("Trips")));
        assertFalse(rows(lists).contains("Travel"));

        row(lists, "Work").findViewById(R.id.checkBoxSelection).performClick();
        manage.findViewById(R.id.tv_Delete).performClick();
        answerYes();
        assertFalse(rows(lists).contains("Work"));
        // the word reminder no longer points at the deleted list
        assertEquals("History", DictBoxApp.getPreferences().optString(Config.wordListNotificationKey));

        shadowOf(manage).clickMenuItem(R.id.action_add);
        enterName(manage, "AddNewBookMarkDialog", "Drinks");
        // A sideways swipe asks for confirmation, and Yes removes Drinks.
        swipe(lists, rows(lists).indexOf("Drinks"));
        answerYes();
        assertFalse(rows(lists).contains("Drinks"));

        manageController.pause().stop().destroy();
        wordbookController.start().resume();
        idle();
        List<String> tabs = new ArrayList<>();
        // Titles from tab 4 on must be Food then Trips: the dragged order, with Travel renamed and
        // Work and Drinks gone.
        for (int i = 4; i < pager.getAdapter().getCount(); i++) tabs.add(pager.getAdapter().getPageTitle(i).toString());
        assertEquals(Arrays.asList("Food", "Trips"), tabs);

        // the shown list is shared as text, a word a line
        pager.setCurrentItem(5);
        idle();
        assertEquals(Arrays.asList("map"), rows(shownList(wordbook)));
        shadowOf(wordbook).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(wordbook).getNextStartedActivity();
        // The chooser wraps the send intent, so the shared text is read from its EXTRA_INTENT.
        assertEquals("map\n", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        WordListStore.instance = null;
        assertEquals(Arrays.asList("map"), words(WordListStore.getInstance().findList("Trips")));
        assertNull(WordListStore.getInstance().findList("Work"));
        assertNull(WordListStore.getInstance().findList("Travel"));
        // Deleting Work also removes its JSON file.
        assertFalse(new File(WordListStore.getListPath("Work.json")).exists());
    }
}
