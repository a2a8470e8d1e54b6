package com.dalvifen.dictbox.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.astuetz.PagerSlidingTabStrip;
import com.dalvifen.dictbox.BannerAdActivity;
import com.dalvifen.dictbox.Config;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.wordlist.OnlineDictFragment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The word in the online dictionaries: one tab per entry of the list under
 * Config.onlineDictDataKey ({"title", "url"} with __WORD__ in the url), each an OnlineDictFragment.
 * Extras "index" (the tab to open) and "word"; the tab shown last is kept under
 * Config.onlineDictIndexKey.
 */
public class OnlineActivity extends BannerAdActivity {
    ViewPager viewPager;
    PagerSlidingTabStrip tabStrip;
    JSONArray dicts;
    String word = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        int index = 0;
        if (getIntent().getExtras() != null) {
            index = getIntent().getExtras().getInt("index", 0);
            word = getIntent().getExtras().getString("word", "");
        }
        setTitle(word);

        dicts = DictBoxApp.getPreferences().optJSONArray(Config.onlineDictDataKey);
        if (dicts == null) {
            dicts = new JSONArray();
        }

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager.setAdapter(new OnlinePagerAdapter(getSupportFragmentManager()));
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                DictBoxApp.putPreference(Config.onlineDictIndexKey, position);
            }
        });
        viewPager.setCurrentItem(index);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DictBoxApp.savePreferences();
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

    public class OnlinePagerAdapter extends FragmentPagerAdapter {
        public OnlinePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            JSONObject dict = dicts.optJSONObject(position);
            OnlineDictFragment fragment = new OnlineDictFragment();
            Bundle args = new Bundle();
            args.putString("url", dict.optString("url"));
            args.putString("word", word);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return dicts.length();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return dicts.optJSONObject(position).optString("title");
        }
    }
}
