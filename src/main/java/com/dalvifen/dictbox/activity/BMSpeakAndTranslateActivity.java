/*
 * Sets up a two-tab pager for a bookmark screen: a history tab and, unless hideFavourite is set, a
 * bookmark tab, each shown as a TranslatorWordListFragment. The editing flag, view pager, tab strip,
 * selected tab and current fragment are inherited state shared with the superclass. refreshTitle
 * keeps the edit menu label and the current fragment's editing mode in step with that flag.
 * endEditing clears the flag and can rebuild the pager so fragments stop being created in editing
 * mode.
 */
package com.dalvifen.dictbox.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.model.WordListItem;
import com.dalvifen.dictbox.wordlist.TranslatorWordListFragment;

import java.util.ArrayList;
import java.util.List;

public class BMSpeakAndTranslateActivity extends BookmarkTranslatorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void refreshTitle() {
        if (editMenuItem != null) {
            if (editing)
                editMenuItem.setTitle(getString(R.string.action_done));
            else
                editMenuItem.setTitle(getString(R.string.action_edit));
        }
        // The cast relies on every page being a TranslatorWordListFragment, which holds for pages made by
        // this adapter.
        if (currentFragment != null) {
            ((TranslatorWordListFragment) currentFragment).setEditing(editing);
        }
    }

    @Override
    public void setupPager() {
        // With no view pager in the layout, no adapter is built and the tabs stay empty.
        if (null != viewPager) {
            pagerAdapter = new BMSpeakAndTranslateActivity.WordListPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            tabStrip.setViewPager(viewPager);
            tabStrip.setOnPageChangeListener(this);
            viewPager.setCurrentItem(selectedTab);
        }
    }

    @Override
    public void endEditing(boolean refresh) {
        if (null != viewPager) {
            // The flag is cleared before refreshTitle so the menu item switches to action_edit and
            // the fragment leaves edit mode.
            editing = false;
            refreshTitle();
            if (refresh) {
                // Repeats the setupPager steps so the pages are rebuilt from fresh arguments,
                // keeping selectedTab as the visible page.
                pagerAdapter = new BMSpeakAndTranslateActivity.WordListPagerAdapter(getSupportFragmentManager());
                viewPager.setAdapter(pagerAdapter);
                tabStrip.setViewPager(viewPager);
                tabStrip.setOnPageChangeListener(this);
                viewPager.setCurrentItem(selectedTab);
            }
        }
    }

    public class WordListPagerAdapter extends FragmentPagerAdapter {
        public List<WordListItem> tabs = new ArrayList<WordListItem>();


        public WordListPagerAdapter(FragmentManager fm) {
            super(fm);
            // History is always position 0 and bookmark, when present, is position 1, so getCount
            // is 1 or 2.
            tabs.add(new WordListItem(getString(R.string.wordlist_history), "dbsHistory", 1));
            if (!hideFavourite)
                tabs.add(new WordListItem(getString(R.string.wordlist_bookmark), "dbsBookmark", 1));
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).title;

        }

        // Creates the word list fragment shown on the given tab
        @Override
        public Fragment getItem(int position) {
            TranslatorWordListFragment f = new TranslatorWordListFragment();
            f.activity = BMSpeakAndTranslateActivity.this;
            if (hideFavourite)
                f.setHideCopy(true);

            Bundle b = new Bundle();
            b.putString("wordlist", tabs.get(position).fileNameSave);
            b.putString("HEADER_TITLE", tabs.get(position).title);
            // Only the visible tab opens in edit mode; with editing on and selectedTab 1, only the
            // bookmark fragment gets EDITING.
            if (editing && position == selectedTab)
                b.putBoolean("EDITING", true);
            f.setArguments(b);
            return f;
        }


    }



}
