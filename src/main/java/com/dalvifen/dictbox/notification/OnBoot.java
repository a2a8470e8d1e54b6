package com.dalvifen.dictbox.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvifen.dictbox.Config;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.service.ServiceFloating;
import com.dalvifen.dictbox.service.SmartSearchService;
import com.dalvifen.dictbox.service.TranslatorServiceFloating;

/**
 * BroadCast receiver that will be active upon reboot (if registered in the manifest).
 * Starts the floating service and the smart-search popup if they are enabled and runs the auto
 * backup check.
 */
public class OnBoot extends BroadcastReceiver {
    /**
     * Only when the overlay is enabled is a floating service started; which one depends on the
     * running package name.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
		// Start service if it is enabled
     	DictBoxApp.getInstance();
     	if (DictBoxApp.isOverlayEnabled()){
     		
     		// The translator package gets TranslatorServiceFloating, every other package gets
     		// ServiceFloating.
     		if (DictBoxApp.getInstance().getPackageName() != null &&
     				DictBoxApp.getInstance().getPackageName().equals(getTranslatorPackage())) {
                    Intent serviceIntent = new Intent(context, TranslatorServiceFloating.class);
                    context.startService(serviceIntent);
                } else {
                    Intent serviceIntent = new Intent(context, ServiceFloating.class);
                    context.startService(serviceIntent);
                }
         }
         if (DictBoxApp.getPreferences().optBoolean(Config.KEY_CLIPBOARD_LOOKUP, false) && DictBoxApp.canDrawOverlays()) {
             context.startService(new Intent(context, SmartSearchService.class));
         }
     	
     	// Runs on every boot regardless of the overlay setting.
     	DictBoxApp.getInstance().autoBackupIfNeeded();
    }
    public String getTranslatorPackage() {
        return "voice.translate.speak.translation";
    }
}
