package com.dalvifen.dictbox.wordlist;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalvifen.dictbox.Config;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictBoxUtils;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.notification.DictBoxNotificationReceiver;

import org.json.JSONException;

/**
 * Dropbox backup settings: an enable switch, a backup interval in days, and backup-now and restore
 * actions, all delegated to the listener.
 */
public class BackupDialog extends DialogFragment {

    BackupListener listener;
    SwitchCompat backupSwitch;
    String tag = "BackupDialog";
    /**
     * Acts as an override: when false the switch shows off even if the stored preference is on.
     */
    public boolean backupOn;
    public interface BackupListener {
        public void onBackupToggled(boolean enabled);
        public void onBackupNow();
        public void onRestore();
    }


    public void setListener(BackupListener listener) {
        this.listener = listener;
    }


    ImageButton minusButton;
    ImageButton plusButton;
    TextView dayText;
    int dayCount = 1;
    Button backupNowButton;
    Button restoreButton;

    public void notifySwitchChanged(boolean enabled){
        DictBoxApp.putPreference("BACKUP_ENABLED", enabled);
        DictBoxApp.savePreferences();
        scheduleAutoBackup();
        if (listener != null) {
            listener.onBackupToggled(enabled);
        }
    }


    public static boolean isBackupEnabled() {
          return DictBoxApp.getPreferences().optBoolean("BACKUP_ENABLED",  false);
    }

    /**
     * Returns 3 when the key is absent, since getInt throws JSONException and that is caught.
     */
    public static int getBackupDays() {
        int days =3;
        try {
            days = DictBoxApp.getPreferences().getInt("NUMBER_DAY_BACKUP_SCHEDULE");;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return days;
    }

    public  void setBackupDays(int days) {
        try {
            // Each change is written and saved immediately, one save per +/- tap.
            DictBoxApp.getPreferences().put("NUMBER_DAY_BACKUP_SCHEDULE",  days);
            DictBoxApp.getInstance().savePreferences();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        scheduleAutoBackup();

    }

    /**
     * Sets the repeating "Auto Backup" notification (DictBoxNotificationReceiver, id 5000) every
     * getBackupDays() days while backup is enabled, and cancels it otherwise.
     */
    public static void scheduleAutoBackup() {
        Intent intent = new Intent(DictBoxApp.getInstance().getApplicationContext(), DictBoxNotificationReceiver.class);
        intent.putExtra(DictBoxNotificationReceiver.notificationIdKey, DictBoxNotificationReceiver.backupNotificationId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(DictBoxApp.getInstance().getApplicationContext(),
                DictBoxNotificationReceiver.backupNotificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) DictBoxApp.getInstance().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        if (isBackupEnabled()) {
            long interval = getBackupDays() * AlarmManager.INTERVAL_DAY;
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, pendingIntent);
        }
    }



    @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

         Dialog dialog = getDialog();
        dialog.getWindow().setTitle("Backup With Dropbox");


        View rootView = inflater.inflate(
                R.layout.backup_dialog, container, false);

        backupSwitch = (SwitchCompat)rootView.findViewById(R.id.switchButton);
        backupSwitch.setChecked(isBackupEnabled());

        // setChecked runs before the listener is attached, so these initial states do not fire
        // onBackupToggled.
        if (!backupOn) {
            backupSwitch.setChecked(false);
        }


        backupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                notifySwitchChanged(isChecked);
            }
        });


        dayText=(TextView)rootView.findViewById(R.id.tv_NotifyBackupValue);
        plusButton=(ImageButton)rootView.findViewById(R.id.btnPlus);
        minusButton=(ImageButton)rootView.findViewById(R.id.btnMinus);
        dayCount = getBackupDays();
        dayText.setText(dayCount + " " + getString(R.string.text_day_backup));

        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the interval within 1..Config.maxBackupDays. A stored value outside that
                // range is shown as-is until the buttons move it back in.
                if(dayCount>1){
                    dayCount--;
                    setBackupDays(dayCount);
                    dayText.setText( dayCount + " " + getString(R.string.text_day_backup));
                }
            }
        });

        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dayCount< Config.maxBackupDays){
                    dayCount++;
                    setBackupDays(dayCount);
                    dayText.setText(dayCount + " " + getString(R.string.text_day_backup));
                }
            }
        });


        backupNowButton = (Button)rootView.findViewById(R.id.btnBackupNow);
        backupNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBackupNow();                }
                dismiss();
            }
        });


        restoreButton = (Button)rootView.findViewById(R.id.btnRestore);
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRestore();
                }
                dismiss();
            }
        });


        return rootView;
    }


    @Override
    public void onResume() {
        Window window = getDialog().getWindow();

        // Dialog width: 400dp, or 300dp on small screens
        float width = DictBoxUtils.dpToPx(400);
        if (DictBoxUtils.screenType == DictBoxUtils.PHONE_INCH){
            width = DictBoxUtils.dpToPx(300);
        }

        window.setLayout((int) width, WindowManager.LayoutParams.WRAP_CONTENT);
        // Center the dialog
        window.setGravity(Gravity.CENTER);
        // Call super onResume after sizing
        super.onResume();
    }


}
