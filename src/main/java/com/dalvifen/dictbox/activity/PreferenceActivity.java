package com.dalvifen.dictbox.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvifen.dictbox.BannerAdActivity;
import com.dalvifen.dictbox.Config;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DownloadManager;
import com.dalvifen.dictbox.ImageCache;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.adapter.SettingsAdapter;
import com.dalvifen.dictbox.model.MenuOption;

/**
 * The settings list. SettingsAdapter keeps the switches and the font size itself; the plain rows
 * are handled here: English accent (15), online dictionaries (5), clearing the sound (11) and
 * picture (12) caches, installing text to speech (13). Preferences are written on pause.
 */
public class PreferenceActivity extends BannerAdActivity implements AdapterView.OnItemClickListener {
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.more_settings));

        listView = (ListView) findViewById(R.id.listWords);
        listView.setOnItemClickListener(this);
        refreshList();
    }

    /**
     * A new adapter, so the accent and the cache sizes in the row texts are read again.
     */
    void refreshList() {
        listView.setAdapter(new SettingsAdapter(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        DictBoxApp.savePreferences();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuOption option = (MenuOption) parent.getItemAtPosition(position);
        switch (option.id) {
            case 15:
                chooseAccent();
                break;
            case 5:
                startActivity(new Intent(this, ReOrderActivity.class));
                break;
            case 11:
                DownloadManager.getInstance().clearCache(this);
                refreshList();
                break;
            case 12:
                ImageCache.clearCache(this);
                refreshList();
                break;
            case 13:
                try {
                    startActivity(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    void chooseAccent() {
        final String[] codes = {Config.enUsCode, Config.enGbCode};
        String current = DictBoxApp.getPreferences().optString(Config.accentKey, Config.enUsCode);
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.text_choose_accent))
                .setSingleChoiceItems(new String[]{"American English", "British English"},
                        current.equals(Config.enGbCode) ? 1 : 0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DictBoxApp.putPreference(Config.accentKey, codes[which]);
                                dialog.dismiss();
                                refreshList();
                            }
                        }).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
