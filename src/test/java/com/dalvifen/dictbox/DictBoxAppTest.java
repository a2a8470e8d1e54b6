package com.dalvifen.dictbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dalvifen.dictbox.model.DropboxClient;
import com.dalvifen.dictbox.notification.DictBoxNotificationReceiver;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What DictBoxApp keeps for the other screens: boot alarms, the backup notification, dictionary downloads. */
public class DictBoxAppTest extends AppTest {
    final DictBoxApp app = DictBoxApp.getInstance();

    @Test
    public void bootBringsBackTheBackupAlarm() {
        DictBoxApp.putPreference("BACKUP_ENABLED", true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor(() -> true);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(3 * AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(DictBoxNotificationReceiver.backupNotificationId,
                shadowOf(alarm.operation).getSavedIntent().getIntExtra(DictBoxNotificationReceiver.notificationIdKey, 0));
    }

    @Test
    public void backupNotificationTapBacksTheListsUp() throws Exception {
        File dropbox = new File(DictBoxApp.getInternalFilesDir(), "dropbox");
        System.setProperty("dictbox.dropbox.dir", dropbox.getPath());
        DictBoxApp.putPreference("DROPBOX_TOKEN_V2", "token");
        try {
            new DictBoxNotificationReceiver().onReceive(app, new Intent()
                    .putExtra(DictBoxNotificationReceiver.notificationIdKey, DictBoxNotificationReceiver.backupNotificationId));
            Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                    .getNotification(DictBoxNotificationReceiver.backupNotificationId);
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            Robolectric.buildActivity(MainActivity.class, tap).setup();
            assertTrue(waitFor(() -> "Backup succeeded".equals(ShadowToast.getTextOfLatestToast())));
            assertEquals(1, new File(dropbox, "autobackup").list().length);
        } finally {
            DropboxClient.clear();
            System.clearProperty("dictbox.dropbox.dir");
        }
    }

    @Test
    public void downloadIsFoundByItsUrlUntilItFinishes() throws Exception {
        File data = new File(DictBoxApp.getInternalFilesDir(), "server");
        FileUtils.copyInputStreamToFile(app.getAssets().open("dicts/dicts.zip"), new File(data, "extra.zip"));
        startServer(data);
        final String url = Config.serverUrl + "/extra.zip";
        final List<Object> atFinish = new ArrayList<>();
        app.addListener(new DictionaryDownloadTask.DownloadListener() {
            @Override
            public void onProgress(DictionaryDownloadTask task, int percent) {
            }

            @Override
            public void onFinished(DictionaryDownloadTask task, boolean success) {
                atFinish.add(app.findDownloadByUrl(url));
                atFinish.add(success);
            }
        });
        app.startDownload(url, true);
        assertNotNull(app.findDownloadByUrl(url));
        assertTrue(waitFor(() -> !atFinish.isEmpty()));
        assertEquals(Arrays.asList(null, true), atFinish);
        assertTrue(new File(DictionaryManager.extraDictsDirFor(true), "english_basic.ifo").exists());
    }
}
