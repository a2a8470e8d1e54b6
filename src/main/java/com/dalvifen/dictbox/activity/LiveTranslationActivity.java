/*
 * Live translation settings: the switch in the custom action bar turns the floating quick-search
 * bubble on or off. Turning it on first needs the permission to draw over other apps; without it
 * the switch goes back off and the system settings page is opened, and the switch is turned on again
 * when the user comes back with the permission granted. While on, the floating service runs and a
 * copied text shows the bubble, or the meaning window at once when "one step" is chosen. A second
 * switch runs the smart-search popup, which shows the meaning of a copied word at the bottom of the
 * screen.
 */
package com.dalvifen.dictbox.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalvifen.dictbox.BannerAdActivity;
import com.dalvifen.dictbox.Config;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.notification.OnBoot;
import com.dalvifen.dictbox.service.ServiceFloating;
import com.dalvifen.dictbox.service.SmartSearchService;
import com.dalvifen.dictbox.service.TranslatorServiceFloating;

public class LiveTranslationActivity extends BannerAdActivity {
    static final int overlayRequestCode = 106;

    SwitchCompat liveSwitch;
    TextView titleText;
    SwitchCompat oneStepSwitch;
    SwitchCompat smartSearchSwitch;
    /**
     * The switch that asked for the overlay permission; it is turned on when the permission comes
     * back granted.
     */
    SwitchCompat pendingSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_translation);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater li = getLayoutInflater();
            View customView = li.inflate(R.layout.actionbar_live_translation, null);
            liveSwitch = (SwitchCompat) customView.findViewById(R.id.switchButton);
            titleText = (TextView) customView.findViewById(R.id.tvText);
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
            actionBar.setCustomView(customView, lp);
        }
        titleText.setText(getString(R.string.live_translation));

        oneStepSwitch = (SwitchCompat) findViewById(R.id.switchOneStep);
        smartSearchSwitch = (SwitchCompat) findViewById(R.id.switchSmartSearch);

        // The stored states are applied before the listeners are attached, so nothing starts here.
        liveSwitch.setChecked(DictBoxApp.isOverlayEnabled());
        oneStepSwitch.setChecked(DictBoxApp.getPreferences().optBoolean(Config.showLiveTranslationOneStepKey, false));
        smartSearchSwitch.setChecked(DictBoxApp.getPreferences().optBoolean(Config.KEY_CLIPBOARD_LOOKUP, false) && DictBoxApp.canDrawOverlays());

        liveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && !askOverlayPermission(liveSwitch)) {
                    return;
                }
                setLiveTranslationEnabled(isChecked);
            }
        });
        oneStepSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DictBoxApp.putPreference(Config.showLiveTranslationOneStepKey, isChecked);
                DictBoxApp.savePreferences();
            }
        });
        smartSearchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && !askOverlayPermission(smartSearchSwitch)) {
                    return;
                }
                setSmartSearchEnabled(isChecked);
            }
        });
    }

    /**
     * Returns true when the app may draw over other apps. Otherwise the switch is turned back off,
     * the system settings page is opened and false is returned.
     */
    boolean askOverlayPermission(SwitchCompat button) {
        if (DictBoxApp.canDrawOverlays()) {
            return true;
        }
        pendingSwitch = button;
        button.setChecked(false);
        DictBoxApp.putPreference(Config.askedLiveTranslationKey, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, overlayRequestCode);
        }
        return false;
    }

    /**
     * Stores the flag that starts the floating service at app start and at boot together with the
     * flag that makes a copied text show the bubble, then starts or stops the service.
     */
    void setLiveTranslationEnabled(boolean enabled) {
        DictBoxApp.putPreference(Config.showServiceFloatingKey, enabled);
        DictBoxApp.putPreference(Config.liveTranslationEnabledKey, enabled);
        DictBoxApp.savePreferences();

        Intent serviceIntent = new Intent(getApplicationContext(), floatingServiceClass());
        if (enabled) {
            startService(serviceIntent);
        } else {
            stopService(serviceIntent);
        }
    }

    void setSmartSearchEnabled(boolean enabled) {
        DictBoxApp.putPreference(Config.KEY_CLIPBOARD_LOOKUP, enabled);
        DictBoxApp.savePreferences();

        Intent serviceIntent = new Intent(getApplicationContext(), SmartSearchService.class);
        if (enabled) {
            startService(serviceIntent);
        } else {
            stopService(serviceIntent);
        }
    }

    /**
     * The same choice OnBoot makes: the translator package runs its own floating service.
     */
    Class floatingServiceClass() {
        if (getPackageName().equals(new OnBoot().getTranslatorPackage())) {
            return TranslatorServiceFloating.class;
        }
        return ServiceFloating.class;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings page returns no result code, so the permission itself is checked again.
        if (requestCode == overlayRequestCode && pendingSwitch != null && DictBoxApp.canDrawOverlays()) {
            pendingSwitch.setChecked(true);
        }
        pendingSwitch = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
