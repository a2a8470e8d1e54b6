/*
 * Schedules word notifications as AlarmManager broadcasts to DictBoxNotificationReceiver.
 * scheduleNotifications takes the configured word list, drops words found in the remembered list,
 * shuffles the rest and spreads them over Config.NOTIFICATION_DAYS days, several per day, each
 * alarm keyed by a numbered request code. updateAlarms first cancels every numbered alarm and the
 * reminder on a background task, then schedules again if enabled. scheduleNotificationsAsync
 * schedules without cancelling first. Settings come from the JSON preferences held by DictBoxApp.
 */
package com.dalvifen.dictbox.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.dalvifen.dictbox.Config;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.SavedWord;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListStore;
import com.dalvifen.dictbox.notification.DictBoxNotificationReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.json.JSONException;

public class NotificationScheduler {

    private static NotificationScheduler instance;

    public static NotificationScheduler getInstance() {
        if (instance == null) {
            instance = new NotificationScheduler();
        }
        return instance;
    }

    /**
     * getBoolean throws when the key is missing or not a boolean, so an unset preference reads as
     * disabled.
     */
    public boolean isNotificationEnabled() {
        boolean isEnabled = false;
        try {
            isEnabled = DictBoxApp.getPreferences().getBoolean("NOTIFICATION_ENABLED");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isEnabled;
    }

    public void scheduleNotificationsAsync() {
        new NotificationScheduleTask().execute();
    }

    public void updateAlarms(boolean enabled) {
        new AlarmResetTask().execute(enabled);
    }

    /**
     * Defaults to 3 when the preference is absent.
     */
    public int getNotificationsPerDay() {
        return DictBoxApp.getPreferences().optInt("NUMBERNOTIFYWORDPERDAY", 3);
    }

    /**
     * When no list is configured, "History" is written into the preferences as well as returned,
     * so later calls find the key.
     */
    public String getDefaultWordList() {
        String defaultList = "History";
        if (DictBoxApp.getPreferences().has(Config.wordListNotificationKey)) {
            defaultList = DictBoxApp.getPreferences().optString(Config.wordListNotificationKey);
        } else {
            try {
                DictBoxApp.getPreferences().put(Config.wordListNotificationKey, defaultList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defaultList;
    }

    private void scheduleNotifications() {
        // When disabled or below API 16, nothing is scheduled and existing alarms are left
        // untouched.
        if (!isNotificationEnabled() || Build.VERSION.SDK_INT < 16) {
            return;
        }

        // Get notification times
        int notificationsPerDay = getNotificationsPerDay();

        // Get list
        WordList list = WordListStore.getInstance().getOrCreateList(getDefaultWordList());

        WordList ignoreList = WordListStore.getInstance().remembered;
        // The cast requires getItems to return an ArrayList.
        ArrayList<SavedWord> allWords = (ArrayList<SavedWord>) list.getItems();
        ArrayList<SavedWord> words = new ArrayList<>();
        for (SavedWord sdl : allWords) {
            if (!ignoreList.containsWord(sdl.getWord())) {
                words.add(sdl);
            }
        }
        try {
            Collections.shuffle(words);
        } catch (Exception e) {
        }

        int wordCount = words.size();
        if (wordCount > 0) {
            // Index of the next word to schedule, cycling through the list
            int wordSlot = 0;
            for (int day = 0; day < Config.NOTIFICATION_DAYS; day++) {
                for (int notificationInDay = 0; notificationInDay < notificationsPerDay; notificationInDay++) {
                    // With 3 per day, day 0 uses slots 1 to 3 and day 1 uses 4 to 6, so each slot
                    // is unique and falls inside the range AlarmResetTask cancels while the
                    // per-day count stays at or below Config.maxWordsPerDay.
                    int slot = day * notificationsPerDay + notificationInDay + 1; // request codes start at 1
                    // Words repeat round-robin: with 2 words and 3 per day, day 0 gets w0, w1, w0
                    // and day 1 gets w1, w0, w1.
                    if (wordSlot >= wordCount) {
                        // Start over once every word has been used
                        wordSlot = 0;
                    }

                    String word = (words.get(wordSlot)).getWord();

                    if (!word.equals("")) {
                        scheduleAlarm(word, slot, notificationInDay, day);
                        wordSlot++;
                    } else {
                        // An empty word leaves this slot without an alarm and restarts the cycle
                        // at the first word.
                        wordSlot = 0;
                    }
                }
            }
        } else {
            // Every word of the list is remembered: remind the user to pick another list
            scheduleAlarm("", DictBoxNotificationReceiver.reminderNotificationId, 0, 1);
        }
    }

    /**
     * Slot serves as both the PendingIntent request code and the notification id extra;
     * FLAG_UPDATE_CURRENT reuses the pending intent for that code with the new word, and
     * AlarmManager.set on it replaces any earlier alarm.
     */
    private void scheduleAlarm(String word, int slot, int notificationInDay, int day) {
        Intent intent = new Intent(DictBoxApp.getInstance().getApplicationContext(),
                DictBoxNotificationReceiver.class);
        intent.putExtra(DictBoxNotificationReceiver.notificationIdKey, slot);
        intent.putExtra("word", word);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(DictBoxApp.getInstance().getApplicationContext(),
                slot, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Date now = new Date();
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTime(now);
        float minutesInDay = (float) 60 * 16;
        // 16 hours starting at 6 am, in minutes
        // start(6am) + index * (minutesInDay / number per day)
        float minutesForNotification = minutesInDay / getNotificationsPerDay() * notificationInDay;
        // With 3 per day, index 1 gives 320 minutes, which is 5 hours 20, so 11:20; index 2 gives
        // 640 minutes, so 16:40; index 0 is 6:00.
        int hours = (int) ((float) minutesForNotification / (float) 60);
        int startAt = 6;
        calendar.set(java.util.Calendar.HOUR_OF_DAY, hours + startAt);
        int minutes = (int) (minutesForNotification - (hours * 60));
        calendar.set(java.util.Calendar.MINUTE, minutes);

        // Add day
        int hoursForDay = day * 24;
        // Seconds and milliseconds keep the current time's values; only hour and minute are set
        // before the day offset is added.
        calendar.add(java.util.Calendar.HOUR_OF_DAY, hoursForDay);

        AlarmManager alarmManager = (AlarmManager) DictBoxApp.getInstance().getSystemService(DictBoxApp.getInstance().getApplicationContext()
                .ALARM_SERVICE);
        // Times already past are skipped, so scheduling at noon drops today's 6:00 and 11:20
        // alarms but keeps the following days.
        if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
	}

	/**
	 * Cancels before scheduling again, so a lower per-day count or a disabled setting leaves no
	 * alarms from an earlier schedule.
	 */
	private class AlarmResetTask extends AsyncTask<Boolean, Void, String> {

        Boolean enabled;

        protected String doInBackground(Boolean... flags) {
            enabled = flags[0];
			AlarmManager alarmManager = (AlarmManager) DictBoxApp.getInstance().getSystemService(
					DictBoxApp.getInstance().getApplicationContext().ALARM_SERVICE);
            int totalNotifications = Config.maxWordsPerDay * Config.NOTIFICATION_DAYS;
			// Reset alarms now
			for (int slot = 1; slot <= totalNotifications; slot++) {
				// Cancel existing alarm
				Intent intent = new Intent(DictBoxApp.getInstance().getApplicationContext(), DictBoxNotificationReceiver.class);
				// An intent without extras still matches the scheduled ones, because PendingIntent
				// matching ignores extras, so the same request code finds the alarm to cancel.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(DictBoxApp.getInstance().getApplicationContext(), slot, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				pendingIntent.cancel();
				alarmManager.cancel(pendingIntent);
			}
			Intent reminderIntent = new Intent(DictBoxApp.getInstance().getApplicationContext(), DictBoxNotificationReceiver.class);
			alarmManager.cancel(PendingIntent.getBroadcast(DictBoxApp.getInstance().getApplicationContext(),
					DictBoxNotificationReceiver.reminderNotificationId, reminderIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            // Scheduling again runs on this same background thread, after every cancel has been
            // issued.
            if (enabled) {
                scheduleNotifications();
            }

			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Schedules without cancelling; slots that reuse existing request codes replace those alarms.
	 */
	private class NotificationScheduleTask extends AsyncTask<Void, Void, String> {

		String label = "";

		protected String doInBackground(Void... params) {

			scheduleNotifications();
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
}
