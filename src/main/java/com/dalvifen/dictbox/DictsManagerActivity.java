package com.dalvifen.dictbox;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Manage dictionaries: the installed list (InstalledDictsFragment) and, from its menu, the
 * dictionaries of a language that can be downloaded or removed (DictsOfLangFragment), whose menu
 * leads to the language list (DictListFragment). The language list pops itself after a choice,
 * so it is always pushed on top of DictsOfLangFragment, which then loads the chosen language.
 * Each fragment sets menuResId to its own menu. Extra "SHOW_AS" 2 opens the downloads at once.
 */
public class DictsManagerActivity extends BannerAdActivity implements
        DictListFragment.DictSelectListener, DictsOfLangFragment.FinishListener {
    public int menuResId = R.menu.activity_dicts_manager;
    String langCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dicts_manager);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState != null) {
            langCode = savedInstanceState.getString("mLangCode", "");
        } else {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_dicts_manager, new InstalledDictsFragment()).commit();
            if (getIntent().getExtras() != null && getIntent().getExtras().getInt("SHOW_AS") == 2) {
                showDownloads();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mLangCode", langCode);
    }

    public String getLangCode() {
        return langCode;
    }

    void pushFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_dicts_manager, fragment).addToBackStack(null).commit();
    }

    /**
     * Dictionaries of the chosen language; with none chosen yet the fragment asks for one through
     * onFinished.
     */
    public void showDownloads() {
        DictsOfLangFragment fragment = new DictsOfLangFragment();
        fragment.setListener(this);
        pushFragment(fragment);
    }

    public void showLanguages() {
        pushFragment(new DictListFragment());
    }

    @Override
    public void onDictSelected(String dictId) {
        langCode = dictId;
    }

    @Override
    public void onFinished() {
        showLanguages();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(menuResId, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_download_dicts:
                showDownloads();
                return true;
            case R.id.action_choose_language:
                showLanguages();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
