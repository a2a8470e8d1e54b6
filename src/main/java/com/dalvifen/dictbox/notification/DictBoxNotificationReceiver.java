/*
 * Posts one of three notifications, chosen by the integer id extra on the incoming broadcast: a
 * backup prompt, a word-list reminder, or a word with a short meaning for any other id. Every
 * branch posts only on Jelly Bean or later, and posts under that same id, so a newer notification
 * with the same id replaces the older one. Tapping opens MainActivity in a fresh task, with extras
 * telling it which screen to show.
 */
package com.dalvifen.dictbox.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictionaryManager;
import com.dalvifen.dictbox.MainActivity;
import com.dalvifen.dictbox.R;

public class DictBoxNotificationReceiver extends BroadcastReceiver {
	/**
	 * Extra key the sender must set. A broadcast without it reads as 0, which matches neither
	 * fixed id and falls into the word branch.
	 */
	public static String notificationIdKey = "notification-id";
	public static int backupNotificationId = 5000;
	public static int reminderNotificationId = 5001;
	 
    @Override
    public void onReceive(Context context, Intent intent) {
    	NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	int nId = intent.getIntExtra(notificationIdKey, 0);
    	
    	if (nId == backupNotificationId){
    		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
    	 		 // While loadCount is above zero, a toast is shown in place of the backup
    	 		 // notification and nothing is posted.
    	 		 if (DictBoxApp.getInstance().loadCount > 0){
    	 			DictBoxApp.getInstance().showDropboxDeprecatedToast();
    	 			 return;
    	 		 }
    			Notification.Builder builder = new Notification.Builder(context);
				builder.setContentTitle("Auto Backup");
				
		        builder.setContentText("It's time to backup your words.");
		        
		        
		    	Intent openIntent = new Intent(context, MainActivity.class);
		    	Bundle extras = new Bundle();
		    	extras.putInt("backup", 1);
		    	openIntent.putExtras(extras);
		    	openIntent.setAction(Intent.ACTION_MAIN);
		    	openIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		    	// NEW_TASK is needed to start an activity from a receiver's context. CLEAR_TASK
		    	// together with it drops any existing task, so MainActivity restarts and reads
		    	// these extras.
		    	openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		    	// The notification id doubles as the request code, so each id keeps its own
		    	// PendingIntent. FLAG_UPDATE_CURRENT overwrites the extras of an existing one with
		    	// that id.
		    	PendingIntent pendingIntent = PendingIntent.getActivity(context, nId,  openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		    	
		        builder.setSmallIcon(R.drawable.ic_statusbar);
		        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
		        
		        // Set the intent that will fire when the user taps the notification
		        builder.setContentIntent(pendingIntent);
		        // The notification is dismissed when tapped, so it does not linger after opening
		        // the app.
		        builder.setAutoCancel(true);
		
		        // Add as notification
		
		        manager.notify(nId, builder.build());
    	
    		 }
    	}
    	else
    		if (nId == reminderNotificationId){
   		 // Below Jelly Bean the reminder is silently skipped.
   		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
   			Notification.Builder builder = new Notification.Builder(context);
				builder.setContentTitle("Word Reminder");
				
		        builder.setContentText("Select new word list to learn more words.");
		        
		        
		    	Intent openIntent = new Intent(context, MainActivity.class);
		    	Bundle extras = new Bundle();
		    	extras.putInt("show_notification_list", 1);
		    	openIntent.putExtras(extras);
		    	openIntent.setAction(Intent.ACTION_MAIN);
		    	openIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		    	openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		    	PendingIntent pendingIntent = PendingIntent.getActivity(context, nId,  openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		    	
		        builder.setSmallIcon(R.drawable.ic_statusbar);
		        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
		        
		        // Set the intent that will fire when the user taps the notification
		        builder.setContentIntent(pendingIntent);
		        builder.setAutoCancel(true);
		
		        // Add as notification
		
		        manager.notify(nId, builder.build());
   	
   		 }
    		}
	    else{
	    	// getStringExtra returns null when the extra is absent, and the check below treats
	    	// null and empty alike by posting nothing.
	    	String word = "";
			try {
				word = intent.getStringExtra("word");
			} catch (Exception e) {
			}
	        if (word == null || word.equals(""))
	        	return;
	        Log.d("text", "on receive:" + nId);
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		        Notification.Builder builder = new Notification.Builder(context);
				builder.setContentTitle(word);
				String meaning = DictionaryManager.getInstance().getPlainMeaning(word);
				// substring(0, 29) keeps 29 characters, so a 40-character meaning shows its first
				// 29, while a meaning of exactly 30 is kept whole.
				if (meaning.length() > 30){
					meaning = meaning.substring(0, 29);
				}
		        builder.setContentText(meaning);
		        
		        
		    	Intent openIntent = new Intent(context, MainActivity.class);
		    	Bundle extras = new Bundle();
		    	extras.putString("word", word);
		    	extras.putBoolean("open_from_notification", true);
		    	openIntent.putExtras(extras);
		    	openIntent.setAction(Intent.ACTION_MAIN);
		    	openIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		    	openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		    	// With the word branch reusing ids, tapping an older notification after a newer
		    	// one with the same id opens the newer word, since its extras were overwritten.
		    	PendingIntent pendingIntent = PendingIntent.getActivity(context, nId,  openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		    	
		        builder.setSmallIcon(R.drawable.ic_statusbar);
		        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
		        
		        // Set the intent that will fire when the user taps the notification
		        builder.setContentIntent(pendingIntent);
		        builder.setAutoCancel(true);
		
		        // Add as notification
		
		        manager.notify(nId, builder.build());
	        }
	    }
    }
}
