/*
 * Drives word reminders end to end under Robolectric. A list is switched on in the notification
 * dialog, and the test reads back which words the alarm manager holds. It then fires an alarm by
 * hand through the receiver and follows the notification's tap into a fresh main screen. Both
 * static helpers read the same shadow alarm manager, so every scheduling check compares the set of
 * "word" extras carried by the pending intents. Scheduling finishes off the test's own step, hence
 * waitFor polls rather than one idle.
 */
package com.dalvifen.dictbox.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.dictbox.AppTest;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.MainActivity;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListStore;
import com.dalvifen.dictbox.WordbookTest;
import com.dalvifen.dictbox.activity.BookmarkActivity;
import com.dalvifen.dictbox.activity.FlashCardTest;
import com.dalvifen.dictbox.wordlist.NotificationDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Word reminders: a list chosen in the drawer's dialog, its alarms, the notification and its tap; boot. */
public class WordReminderTest extends AppTest {

    /**
     * Shadow over the application's AlarmManager; every helper and test goes through it, so they
     * all see the same scheduled alarms.
     */
    static ShadowAlarmManager alarms() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Gathers the "word" extra of each scheduled alarm's saved intent into a set, so order and
     * repeated alarms for one word don't matter; an intent without the extra adds null, and an
     * empty word adds "", which the all-remembered test expects.
     */
    static Set<String> scheduledWords() {
        Set<String> words = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            words.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("word"));
        }
        return words;
    }

    @Test
    public void reminderOfAWordFromTheChosenList() throws Exception {
        // Two words are saved into "Travel" before the main screen starts, so the dialog can show
        // the list with its count of 2.
        WordList travel = WordListStore.getInstance().getOrCreateList("Travel");
        travel.addWordQuick("apple");
        travel.addWordQuick("water");
        travel.save(true);
        MainActivity main = FlashCardTest.startMain();
        // Waits until the dictionary installer field is cleared before touching the drawer.
        assertTrue(waitFor(() -> DictBoxApp.getInstance().dictInstaller == null));

        // drawer: word reminder; switch it on and choose the list
        FlashCardTest.clickDrawer(main, 10);
        // The dialog fragment is committed asynchronously; idling the main looper lets it attach
        // before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("NotificationDialog");
        dialog.getDialog().findViewById(R.id.switchButton).performClick();
        ListView lists = dialog.getDialog().findViewById(R.id.listWords);
        // Row 2 of the adapter is expected to be Travel, labelled with its name and its word
        // count, here 2.
        assertEquals("Travel (2 words)", ((TextView) lists.getAdapter().getView(2, null, lists)
                .findViewById(R.id.tv_word)).getText().toString());
        // Clicking row 2 chooses Travel; the alarms must then carry exactly apple and water.
        lists.performItemClick(null, 2, 2);
        assertTrue(waitFor(() -> scheduledWords().equals(Set.of("apple", "water"))));

        // the alarm goes off: a notification with the word and its meaning
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The receiver is invoked directly with the alarm's saved intent instead of waiting for
        // the system to deliver it.
        new DictBoxNotificationReceiver().onReceive(main, fired);
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        // The title must equal the fired intent's word, and the text, the meaning, must be
        // non-empty.
        String word = shown.get(0).extras.getString(Notification.EXTRA_TITLE);
        assertEquals(fired.getStringExtra("word"), word);
        assertTrue(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).length() > 0);

        // its tap opens the main screen with the word and the reminder card; "Got it" remembers it
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        // A new MainActivity built from the tap's saved intent is what the tap would open; after
        // idling, the reminder card fragment must be on it.
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment card = (DialogFragment) opened.getSupportFragmentManager().findFragmentByTag("WordReminderAlertDialog");
        assertEquals(word, ((TextView) card.getDialog().findViewById(R.id.tvWord)).getText().toString());
        // "Got it" puts the word in the remembered list, and the alarms must shrink to the other
        // word: if apple fired, only water remains, and the reverse.
        card.getDialog().findViewById(R.id.btnRemember).performClick();
        assertTrue(WordListStore.getInstance().remembered.containsWord(word));
        String other = word.equals("apple") ? "water" : "apple";
        assertTrue(waitFor(() -> scheduledWords().equals(Set.of(other))));

        // "Not yet" on the card takes it back, kept on disk and in the alarms
        opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        card = (DialogFragment) opened.getSupportFragmentManager().findFragmentByTag("WordReminderAlertDialog");
        card.getDialog().findViewById(R.id.btnDone).performClick();
        // The check loads "Remembered" afresh from disk, not the in-memory list, and both words
        // must come back into the alarms.
        assertFalse(WordListStore.getInstance().loadList("Remembered").containsWord(word));
        assertTrue(waitFor(() -> scheduledWords().equals(Set.of("apple", "water"))));
    }

    @Test
    public void bootReschedulesOnlyWhenSwitchedOn() {
        // Only history holds a word, so "house" is the only word expected once reminders are on.
        WordList history = WordListStore.getInstance().history;
        history.addWordQuick("house");
        history.save(true);
        Context app = RuntimeEnvironment.getApplication();

        // With the preference unset, a boot broadcast must leave no alarms; idling first lets the
        // broadcast be delivered before the check.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // Once NOTIFICATION_ENABLED is true, the same broadcast must schedule "house".
        DictBoxApp.putPreference("NOTIFICATION_ENABLED", true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(waitFor(() -> scheduledWords().equals(Set.of("house"))));
    }

    @Test
    public void wordbookSwitchOffCancelsTheAlarms() {
        WordListStore.getInstance().history.addWordQuick("house");
        // The preference is set before the main screen starts, so startup alone schedules "house",
        // and the test waits for that before switching off.
        DictBoxApp.putPreference("NOTIFICATION_ENABLED", true);
        MainActivity main = FlashCardTest.startMain();
        assertTrue(waitFor(() -> scheduledWords().equals(Set.of("house"))));

        BookmarkActivity wordbook = WordbookTest.openWordbook(main).get();
        // The Wordbook's menu opens the same NotificationDialog; one click on its switch turns
        // reminders off, and every alarm must be cancelled.
        shadowOf(wordbook).clickMenuItem(R.id.action_setnotification);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) wordbook.getSupportFragmentManager().findFragmentByTag("NotificationDialog");
        dialog.getDialog().findViewById(R.id.switchButton).performClick();
        assertTrue(waitFor(() -> alarms().getScheduledAlarms().isEmpty()));
    }

    /** Every word of the list remembered: the reminder asks for another list, and its tap offers the lists. */
    @Test
    public void listAllRememberedAsksForAnotherList() {
        WordListStore.getInstance().history.addWordQuick("house");
        // "house" is in both history and remembered, so no word is left to remind; the single
        // scheduled alarm then carries an empty word.
        WordListStore.getInstance().remembered.addWordQuick("house");
        DictBoxApp.putPreference("NOTIFICATION_ENABLED", true);
        MainActivity main = FlashCardTest.startMain();
        assertTrue(waitFor(() -> scheduledWords().equals(Set.of(""))));

        Intent fired = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
        new DictBoxNotificationReceiver().onReceive(main, fired);
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder is fetched by reminderNotificationId; its generic title and a tap that
        // opens NotificationDialog lead to choosing another list.
        Notification shown = shadowOf(manager).getNotification(DictBoxNotificationReceiver.reminderNotificationId);
        assertEquals("Word Reminder", shown.extras.getString(Notification.EXTRA_TITLE));
        MainActivity opened = Robolectric.buildActivity(MainActivity.class,
                shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(opened.getSupportFragmentManager().findFragmentByTag("NotificationDialog") instanceof NotificationDialog);
    }
}
