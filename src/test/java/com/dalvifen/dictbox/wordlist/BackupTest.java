/*
 * Runs the Wordbook's backup dialog with the system property dictbox.dropbox.dir set to a
 * temporary folder, whose autobackup subfolder is where backup files are counted. openBackupDialog
 * creates the main screen, two lists and the Wordbook once per test, then reopens the dialog on
 * every call. backupNow goes through the linking step and waits for exactly one backup file.
 * Restore and the periodic reminder are then checked against these files and against the alarm and
 * notification managers.
 */
package com.dalvifen.dictbox.wordlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalvifen.dictbox.AppTest;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.MainActivity;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListStore;
import com.dalvifen.dictbox.activity.BookmarkActivity;
import com.dalvifen.dictbox.activity.DropboxListActivity;
import com.dalvifen.dictbox.model.DropboxClient;
import com.dalvifen.dictbox.notification.DictBoxNotificationReceiver;
import com.dropbox.core.android.AuthActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Job 17: backup of all lists to Dropbox from the Wordbook's backup dialog, restore, and the auto-backup reminder. */
public class BackupTest extends AppTest {
    /**
     * TemporaryFolder gives each test a fresh folder and deletes it afterwards, so backups from
     * one test don't count in another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File backups;
    /**
     * Kept across calls so the lists and the Wordbook are created only on a test's first
     * openBackupDialog.
     */
    ActivityController<BookmarkActivity> wordbook;

    @Before
    public void dropbox() throws Exception {
        File dropbox = tmp.newFolder("dropbox");
        System.setProperty("dictbox.dropbox.dir", dropbox.getPath());
        backups = new File(dropbox, "autobackup");
        // Clearing DropboxClient and AuthActivity's static result keeps linking state from
        // carrying over between tests.
        DropboxClient.clear();
        AuthActivity.result = null;
    }

    /** App start with two lists, then Wordbook and its "backup with Dropbox" dialog. */
    View openBackupDialog() {
        if (wordbook == null) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
            WordList fruits = WordListStore.getInstance().getOrCreateList("Fruits");
            fruits.addWordWithNote("apple", "");
            fruits.save(true);
            WordListStore.getInstance().bookmarks.addWordWithNote("star", "");
            WordListStore.getInstance().bookmarks.save(true);
            shadowOf(main).clickMenuItem(R.id.action_wordbook);
            wordbook = start(main, BookmarkActivity.class);
        }
        shadowOf(wordbook.get()).clickMenuItem(R.id.action_old_backup);
        // The fragment is committed after the menu click; waitFor covers that before its view is
        // taken.
        assertTrue(waitFor(() -> wordbook.get().getSupportFragmentManager().findFragmentByTag("BackupDialog") != null));
        return wordbook.get().getSupportFragmentManager().findFragmentByTag("BackupDialog").getView();
    }

    /** "Backup now" links Dropbox first; the backup then runs when the Wordbook comes back. */
    void backupNow() {
        openBackupDialog().findViewById(R.id.btnBackupNow).performClick();
        // Launching AuthActivity and then pausing and resuming the Wordbook lets it see the return
        // from linking; the wait needs exactly one file and busy cleared.
        start(wordbook.get(), AuthActivity.class);
        wordbook.pause().resume();
        assertTrue(waitFor(() -> backups.list() != null && backups.list().length == 1 && !DictBoxApp.getInstance().busy));
    }

    @Test
    public void backupAndRestore() throws Exception {
        backupNow();
        // the lists change after the backup: a list deleted, a word unstarred
        WordListStore.getInstance().deleteList("Fruits");
        // Both the list and its info entry are removed, so the restore must bring back the list,
        // its word and its info.
        WordListStore.getInstance().removeWordInfo("Fruits");
        WordListStore.getInstance().bookmarks.removeWord("star");

        openBackupDialog().findViewById(R.id.btnRestore).performClick();
        DropboxListActivity restore = start(wordbook.get(), DropboxListActivity.class).get();
        ListView files = restore.findViewById(R.id.listWords);
        assertTrue(waitFor(() -> files.getAdapter() != null && files.getAdapter().getCount() == 1));
        // Picking the only backup file shows a confirmation dialog; its positive button starts the
        // restore.
        shadowOf(files).performItemClick(0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> WordListStore.getInstance().bookmarks.containsWord("star")));
        assertTrue(WordListStore.getInstance().findList("Fruits").containsWord("apple"));
        assertEquals("Fruits", WordListStore.getInstance().getWordInfos().get(0).fileNameSave);
        assertTrue(DictBoxApp.getInstance().backupInProgress);
    }

    @Test
    public void autoBackupReminder() throws Exception {
        View dialog = openBackupDialog();
        AlarmManager alarms = (AlarmManager) DictBoxApp.getInstance().getSystemService(Context.ALARM_SERVICE);
        // After the switch and one press of plus, the repeating alarm's interval must be 4 ×
        // INTERVAL_DAY; switching off removes it, and switching on again comes before the backup.
        dialog.findViewById(R.id.switchButton).performClick();
        dialog.findViewById(R.id.btnPlus).performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(4 * AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        dialog.findViewById(R.id.switchButton).performClick();
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        dialog.findViewById(R.id.switchButton).performClick();
        backupNow();

        // the alarm goes off in a new process, where the main screen has not been loaded
        DictBoxApp.getInstance().loadCount = 0;
        Intent fired = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        new DictBoxNotificationReceiver().onReceive(DictBoxApp.getInstance(), fired);
        NotificationManager manager = (NotificationManager) DictBoxApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(DictBoxNotificationReceiver.backupNotificationId);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Thread.sleep(1100); // backups are named to the second
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        // The tap's MainActivity must run a second backup, giving two files, and leave busy false.
        assertTrue(waitFor(() -> backups.list().length == 2));
        assertFalse(DictBoxApp.getInstance().busy);
    }
}
