package com.dalvifen.dictbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Manage dictionaries (DictsManagerActivity) from the app's start: download a dictionary from the
 * server (test data: src/test/resources/dicts) and remove it; reorder and hide installed ones.
 */
public class DictsManagerTest extends AppTest {

    /**
     * Same start as DictionaryTest.startApp, but returns the activity, which lookUp and
     * openManager need.
     */
    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        assertTrue(waitFor(() -> DictBoxApp.getInstance().dictInstaller == null));
        return main;
    }

    static DictsManagerActivity openManager(MainActivity main) {
        // The menu item starts the manager for a result; that intent builds the activity as
        // Android would.
        shadowOf(main).clickMenuItem(R.id.action_dicts_manager);
        return Robolectric.buildActivity(DictsManagerActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
    }

    static File serverFolder() throws Exception {
        // The /dicts test resource as a folder on disk, for startServer.
        return new File(DictsManagerTest.class.getResource("/dicts").toURI());
    }

    /** The dictionaries of a look-up on the main screen, in page order. */
    static List<String> lookUp(MainActivity main, String word) {
        // Submitting the query fills main.meanings; online results are dropped, so only installed
        // dictionaries count, in page order.
        main.searchView.setQuery(word, true);
        List<String> ids = new ArrayList<String>();
        for (DictMeaning result : main.meanings) {
            if (!result.dict.isOnline()) ids.add(result.dict.getId());
        }
        return ids;
    }

    static int rows(DictsManagerActivity manager) {
        ListView list = manager.findViewById(R.id.listViewDicts);
        // 0 while the list is missing or has no adapter yet, as after a failed server request.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    static View row(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts only visible rows, so the position is offset by the first visible one:
        // position 5 with row 3 first visible is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static int position(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Returns the first row whose text matches, or -1 if none does.
            if (((TextView) row(list, i).findViewById(R.id.textView)).getText().toString().equals(text)) return i;
        }
        return -1;
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadLookUpAndRemove() throws Exception {
        startServer(serverFolder());
        MainActivity main = startMain();
        DictsManagerActivity manager = openManager(main);
        // the downloads ask for a language first
        shadowOf(manager).clickMenuItem(R.id.action_download_dicts);
        assertTrue(waitFor(() -> rows(manager) > 0));
        ListView langs = manager.findViewById(R.id.listViewDicts);
        int french = -1;
        for (int i = 0; i < langs.getAdapter().getCount(); i++) {
            // Languages are found by id, not by row, so the test does not depend on their order.
            if (((DictLanguage) langs.getAdapter().getItem(i)).id.equals("fr")) french = i;
        }
        langs.performItemClick(row(langs, french), french, french);

        // The languages list is replaced by a new list view; waiting for a different instance with
        // one row avoids reading the old list.
        assertTrue(waitFor(() -> manager.findViewById(R.id.listViewDicts) != langs && rows(manager) == 1));
        ListView dicts = manager.findViewById(R.id.listViewDicts);
        assertEquals("English French Test", ((TextView) row(dicts, 0).findViewById(R.id.textView)).getText());
        row(dicts, 0).findViewById(R.id.buttonDownload).performClick();
        // Both the manager's dictionary set and the row's button text must show the install.
        assertTrue(waitFor(() -> DictionaryManager.getInstance().containsDict("english_french")
                && ((Button) row(dicts, 0).findViewById(R.id.buttonDownload)).getText()
                .equals(manager.getString(R.string.text_instaled))));
        assertTrue(lookUp(main, "hello").contains("english_french"));
        assertTrue(main.meanings.get(lookUp(main, "hello").indexOf("english_french")).meaning.contains("bonjour"));

        // installed: a first tap offers to uninstall, a second asks, yes removes it alone
        File other = new File(DictionaryManager.extraDictsDirFor(true), "english_french_idioms.ifo");
        other.createNewFile();
        // The first click offers to uninstall and the second asks; confirm() answers yes.
        row(dicts, 0).findViewById(R.id.buttonDownload).performClick();
        row(dicts, 0).findViewById(R.id.buttonDownload).performClick();
        confirm();
        assertFalse(DictionaryManager.getInstance().containsDict("english_french"));
        assertFalse(new File(DictionaryManager.extraDictsDirFor(true), "english_french.ifo").exists());
        assertTrue(other.exists());
        assertFalse(lookUp(main, "hello").contains("english_french"));
    }

    @Test
    public void reorderAndHide() throws Exception {
        startServer(serverFolder());
        MainActivity main = startMain();
        // Installed by a direct download, bypassing the manager's lists, so only the reorder is
        // tested through the screen.
        DictBoxApp.getInstance().startDownload(Config.serverUrl + "/offline/fr/english_french.zip", true);
        assertTrue(waitFor(() -> DictionaryManager.getInstance().containsDict("english_french")));
        List<String> order = lookUp(main, "apple");
        assertEquals(2, order.size());

        DictsManagerActivity manager = openManager(main);
        ListView list = manager.findViewById(R.id.dragSortListView);
        String[] names = {"English Dictionary", "English French Test"};
        // names[first] is the name of the dictionary now listed first, taking English Dictionary
        // as english_basic: for [english_basic, english_french] first is 0, and "English French
        // Test" is dragged onto "English Dictionary".
        int first = order.get(0).equals("english_basic") ? 0 : 1;
        drag(list, position(list, names[1 - first]), position(list, names[first]));
        assertEquals(List.of(order.get(1), order.get(0)), lookUp(main, "apple"));

        // hide: the switch of a row turns its dictionary off; order and switch hold for the next load
        row(list, position(list, "English French Test")).findViewById(R.id.switchButton).performClick();
        // reload() rebuilds from what was stored, so the switch and the order must have been
        // saved, not only kept in memory.
        DictionaryManager.getInstance().reload();
        assertEquals(List.of("english_basic"), lookUp(main, "apple"));
        row(list, position(list, "English French Test")).findViewById(R.id.switchButton).performClick();
        DictionaryManager.getInstance().reload();
        // Switched back on, the dictionary returns in the dragged order, not the download order.
        assertEquals(List.of(order.get(1), order.get(0)), lookUp(main, "apple"));
    }

    @Test
    public void unreachableServerAndBackWithoutLanguage() {
        // No server is started, so Config.serverUrl keeps the value the base class restores after
        // each test.
        MainActivity main = startMain();
        DictsManagerActivity manager = openManager(main);
        shadowOf(manager).clickMenuItem(R.id.action_download_dicts);
        // A progress dialog shows first; the wait holds for a plain alert, the connection error.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        assertEquals(manager.getString(R.string.msg_connect_fail),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, rows(manager));
        // back from the languages: the downloads, still without one, give way to the installed list
        manager.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back goes to the installed list (dragSortListView), and the activity must not be
        // finishing.
        assertTrue(manager.findViewById(R.id.dragSortListView) != null && !manager.isFinishing());
    }

    /** Drags a row of the list onto another by touch. */
    static void drag(ListView list, int from, int to) {
        View start = row(list, from);
        View end = row(list, to);
        // Touches go through the horizontal middle of the row; y0 and y1 are the vertical middles
        // of the two rows, e.g. rows 100 px high at tops 0 and 200 give y0 50, y1 250, and the
        // first move at 150.
        float x = start.getWidth() / 2f;
        float y0 = start.getTop() + start.getHeight() / 2f;
        float y1 = end.getTop() + end.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Down, two moves and up, 50 ms apart with one down time, form one gesture; the list must
        // receive them in this order.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y0, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x, (y0 + y1) / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, x, y1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, x, y1, 0));
        // Idles so the dropped order is applied before the caller looks up again.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
