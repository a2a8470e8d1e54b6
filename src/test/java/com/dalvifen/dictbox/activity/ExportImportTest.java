/*
 * Exercises exporting a word list to Dropbox or Google Drive and importing it again, with
 * temporary folders published as system properties before each test. openManageLists starts the
 * main screen, saves a Fruits list with two words and notes, and walks through the Wordbook to the
 * manage-lists screen. exportFruits ticks the first list, picks a cloud by its position in the
 * chooser and confirms. The Dropbox test also passes through the sign-in activity and a resume
 * before the file appears. importFirst opens the only listed file and checks that words and notes
 * come back under the file's name.
 */
package com.dalvifen.dictbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.dictbox.AppTest;
import com.dalvifen.dictbox.MainActivity;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListStore;
import com.dalvifen.dictbox.model.DropboxClient;
import com.dropbox.core.android.AuthActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Job 16: a list exported as text to Dropbox and Google Drive from the manage-lists screen, and imported back. */
public class ExportImportTest extends AppTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File dropbox;
    File drive;

    @Before
    public void folders() throws Exception {
        dropbox = tmp.newFolder("dropbox");
        drive = tmp.newFolder("drive");
        System.setProperty("dictbox.dropbox.dir", dropbox.getPath());
        System.setProperty("dictbox.drive.dir", drive.getPath());
        // Static state from an earlier test is cleared: DropboxClient.clear() and AuthActivity's
        // result.
        DropboxClient.clear();
        AuthActivity.result = null;
    }

    /** App start, Wordbook from the main screen's menu, then Manage lists. */
    ActivityController<WordListOrderActivity> openManageLists() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        WordList fruits = WordListStore.getInstance().getOrCreateList("Fruits");
        // Apple's note contains markup that has to come back unchanged after export and import.
        fruits.addWordWithNote("apple", "red<br/>round");
        fruits.addWordWithNote("pear", "");
        fruits.save(true);
        shadowOf(main).clickMenuItem(R.id.action_wordbook);
        BookmarkActivity book = start(main, BookmarkActivity.class).get();
        shadowOf(book).clickMenuItem(R.id.action_manage);
        return start(book, WordListOrderActivity.class);
    }

    void exportFruits(WordListOrderActivity manage, int cloud) {
        ListView lists = manage.findViewById(R.id.dragSortListView);
        // populateItems lays out the rows so that child 0 exists to be ticked.
        shadowOf(lists).populateItems();
        ((CheckBox) lists.getChildAt(0).findViewById(R.id.checkBoxSelection)).setChecked(true);
        manage.findViewById(R.id.tv_Export).performClick();
        // The test waits for the chooser fragment tagged ListPopup before reading its list.
        waitFor(() -> manage.getSupportFragmentManager().findFragmentByTag("ListPopup") != null);
        ListView chooser = manage.getSupportFragmentManager().findFragmentByTag("ListPopup").getView().findViewById(R.id.listWords);
        // The chooser position picks the cloud: the Dropbox test passes 0 and the Drive test
        // passes 1.
        shadowOf(chooser).performItemClick(cloud);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void dropboxExportAndImport() throws Exception {
        ActivityController<WordListOrderActivity> controller = openManageLists();
        WordListOrderActivity manage = controller.get();
        exportFruits(manage, 0);
        // not linked yet: Dropbox sign-in, then the export runs on return
        start(manage, AuthActivity.class);
        // The pause and resume bring the screen back from the sign-in activity.
        controller.pause().resume();
        File exports = new File(dropbox, "exports");
        // Exactly one file is expected under exports, and its name without ".txt" is the list name
        // the import must produce.
        assertTrue(waitFor(() -> exports.list() != null && exports.list().length == 1));
        String name = exports.list()[0].replace(".txt", "");

        shadowOf(manage).clickMenuItem(R.id.action_import);
        ActivityController<DropboxListActivity> listing = start(manage, DropboxListActivity.class);
        importFirst(listing.get().findViewById(R.id.listWords), name);

        // with a folder listed after the file, the folder's row reused for the file loses "Folder"
        new File(exports, "zz").mkdir();
        // The listing is resumed so that the new folder zz is listed along with the file.
        listing.pause().resume();
        ListView files = listing.get().findViewById(R.id.listWords);
        assertTrue(waitFor(() -> files.getAdapter().getCount() == 2));
        // Row 1 is built first and then reused as convertView for row 0, whose second text line
        // must end up empty.
        View row = files.getAdapter().getView(1, null, files);
        assertEquals("", ((TextView) files.getAdapter().getView(0, row, files).findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void driveExportAndImport() throws Exception {
        WordListOrderActivity manage = openManageLists().get();
        exportFruits(manage, 1);
        File exports = new File(drive, "Dict Box/exports");
        // Only names ending in ".txt" are counted in the Drive export folder, and exactly one must
        // be there.
        assertTrue(waitFor(() -> exports.list() != null && exports.list((d, n) -> n.endsWith(".txt")).length == 1));
        String name = exports.list((d, n) -> n.endsWith(".txt"))[0].replace(".txt", "");

        shadowOf(manage).clickMenuItem(R.id.action_import_drive);
        DriveListActivity list = start(manage, DriveListActivity.class).get();
        importFirst(list.findViewById(R.id.listWords), name);
    }

    /** Taps the only file listed and confirms: the list comes back under the file's name, notes too. */
    void importFirst(ListView files, String name) {
        assertTrue(waitFor(() -> files.getAdapter() != null && files.getAdapter().getCount() == 1));
        // Tapping the only file opens a dialog, and its positive button starts the import.
        shadowOf(files).performItemClick(0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> WordListStore.getInstance().findList(name) != null));
        WordList imported = WordListStore.getInstance().findList(name);
        // Both words, apple and pear, are back in the imported list.
        assertEquals(2, imported.getCount());
        assertEquals("red<br/>round", imported.findWord("apple").getNotes());
        // Apple must also show up in the store's notes list.
        assertTrue(WordListStore.getInstance().notes.containsWord("apple"));
    }
}
