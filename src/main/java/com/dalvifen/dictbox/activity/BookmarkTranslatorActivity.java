/*
 * Shows the history and bookmark word lists as pages of a pager and returns a chosen entry to the
 * caller as an activity result. Two radio buttons in the action bar switch between the pages. The
 * page index lives in selectedTab: it is read from preferences in onCreate, kept in step by the
 * radio buttons and onPageSelected, and written back in onStop. Every change of page or list
 * rebuilds the adapter through setupPager, so the fragments are recreated with the current editing
 * flag. Edit mode is toggled from the menu and pushed to the fragment set through
 * setCurrentFragment.
 */
package com.dalvifen.dictbox.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;

import com.astuetz.PagerSlidingTabStrip;
import com.dalvifen.dictbox.BannerAdActivity;
import com.dalvifen.dictbox.Config;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.WordItem;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListStore;
import com.dalvifen.dictbox.model.KeyValue;
import com.dalvifen.dictbox.model.WordListItem;
import com.dalvifen.dictbox.wordlist.TranslatorWordListFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BookmarkTranslatorActivity extends BannerAdActivity implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    ListView listView;
    /**
     * True while the lists are in edit mode; the adapter's getItem reads it, so a rebuilt page
     * opens already editing.
     */
    boolean editing = false;
    PagerSlidingTabStrip tabStrip;
    ViewPager viewPager;
    Fragment currentFragment;
    FragmentPagerAdapter pagerAdapter;
    /**
     * Set from the "hide_favourite" extra; when true only the history page is built and every
     * fragment gets setHideCopy(true).
     */
    boolean hideFavourite;
    WordList historyList, bookmarkList;
    /**
     * Names the list that Delete All clears; it follows the page on screen when the dialog opens,
     * and onItemSelected also sets it.
     */
    String selectedList = "By History";
    MenuItem editMenuItem;
    RadioButton historyRadio, bookmarkRadio;
    /**
     * Page index: 0 is the history page, any other value selects the bookmark page.
     */
    int selectedTab = 0;
    /**
     * Sets selectedTab only when the clicked button ends up checked, but always rebuilds the
     * pager, so tapping the button that is already checked still reloads its page.
     */
    android.view.View.OnClickListener radioClickListener = new android.view.View.OnClickListener() {
        public void onClick(View view) {
            boolean checked = ((RadioButton) view).isChecked();
            Log.d("text", "on_click_radio_button");
            switch (view.getId()) {
                // check to which radio button was clicked
                case R.id.radioHistory:

                    if (checked)
                        selectedTab = 0;
                    setupPager();
                    break;
                case R.id.radioBookmark:

                    if (checked)
                        selectedTab = 1;
                    setupPager();
                    break;

            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark_translator);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        try {
            // Restores the page shown last time; on a JSONException the history page is used.
            selectedTab = DictBoxApp.getPreferences().getInt(Config.wordListTransIndexKey);
        } catch (JSONException e) {

            e.printStackTrace();
            selectedTab = 0;
        }

        // Both the intent and its extras are checked, so a start without extras leaves
        // hideFavourite false.
        if (getIntent() != null && getIntent().getExtras() != null) {
            hideFavourite = getIntent().getExtras().getBoolean("hide_favourite", false);
        }

        if (hideFavourite) {
            setTitle("Recents");
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setDisplayShowTitleEnabled(false);

            actionBar.setDisplayShowCustomEnabled(true);
            View view = getLayoutInflater().inflate(R.layout.toolbar_segmented, null);
            historyRadio = (RadioButton) view.findViewById(R.id.radioHistory);
            bookmarkRadio = (RadioButton) view.findViewById(R.id.radioBookmark);

            // Checks the radio button that matches the page shown (history alone when the bookmark
            // page is hidden), so the control agrees with the pager before the user touches it.
            if (selectedTab == 0 || hideFavourite) {
                historyRadio.setChecked(true);
            } else {
                bookmarkRadio.setChecked(true);
            }

            historyRadio.setOnClickListener(radioClickListener);
            bookmarkRadio.setOnClickListener(radioClickListener);

            actionBar.setCustomView(view, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The tab strip stays hidden because the radio buttons do the switching, but setupPager
        // still attaches it to the pager and registers this activity as its page listener.
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setIndicatorColor(0xff3498db);
        tabStrip.setVisibility(View.GONE);
        if (hideFavourite) {
            tabStrip.setVisibility(View.GONE);
        }


        viewPager = (ViewPager) findViewById(R.id.viewPager);
        listView = (ListView) findViewById(R.id.listView);


        // Done leaves edit mode, rebuilds the pages so no fragment keeps the editing argument, and
        // hides the Done/Delete All bar.
        Button btnDone = (Button) findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editing = false;
                setupPager();
                setEditContainerVisible(false);
            }
        });
        Button btnDeleteAll = (Button) findViewById(R.id.btnDeleteAll);
        btnDeleteAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDeleteAllDialog();
            }
        });

        // Must run after viewPager and tabStrip are found, because setupPager uses both.
        loadData();
    }

    /**
     * Asks for confirmation, and only the positive button clears anything. The list cleared is the
     * one on screen. setupPager redraws the emptied page before saveLists writes both lists.
     */
    public void showDeleteAllDialog() {
        selectedList = selectedTab == 0 || hideFavourite ? "By History" : "By Bookmark";

        DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                switch (whichButton) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Yes button clicked
                        if (selectedList.equals("By History")) {
                            historyList.items.clear();
                        }
                        if (selectedList.equals("By Bookmark")) {
                            bookmarkList.items.clear();
                        }
                        setupPager();
                        saveLists();

                        break;

                    default:
                        break;
                }
            }
        };
        AlertDialog.Builder alert = new AlertDialog.Builder(this).setMessage("This action can't be undone. Are you sure to delete all ?").setPositiveButton("Yes", alertListener)
                .setNegativeButton("No", alertListener);
        alert.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.activity_bookmark_translator, menu);
        // Kept so refreshTitle and setEditContainerVisible can change it; it is null until the
        // menu has been created.
        editMenuItem = menu.findItem(R.id.action_edit);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_edit:
                // Toggles edit mode without rebuilding the pager; refreshTitle passes the new flag
                // straight to the current fragment.
                editing = !editing;
                refreshTitle();
                break;
            case android.R.id.home:
                onBackPressed();
                break;


            default:
                result = super.onOptionsItemSelected(item);

        }
        return result;
    }

    /**
     * Keeps the menu label in step with editing and forwards the flag to the current fragment. The
     * cast holds because the adapter only creates TranslatorWordListFragment pages.
     */
    public void refreshTitle() {

        if (editMenuItem != null) {

            if (editing) {
                editMenuItem.setTitle(getString(R.string.action_done));

            } else {
                editMenuItem.setTitle(getString(R.string.action_edit));

            }
        }
        if (currentFragment != null) {

            ((TranslatorWordListFragment) currentFragment).setEditing(editing);
        }
    }

    /**
     * Shows the Done/Delete All container and hides the edit menu item, or the reverse.
     * editMenuItem is used without a null check, so this must run after the menu exists.
     */
    public void setEditContainerVisible(boolean visible) {
        View view = findViewById(R.id.editContainer);
        if (visible) {

            view.setVisibility(View.VISIBLE);
            editMenuItem.setVisible(false);
        } else {
            view.setVisibility(View.GONE);
            editMenuItem.setVisible(true);
        }
    }

    /**
     * Gets or creates the lists under "dbsHistory" and "dbsBookmark", the same keys the adapter
     * passes to the fragments and saveLists writes to.
     */
    public void loadData() {
        Log.d("text", "load Data3");
        historyList = WordListStore.getInstance().getOrCreateList("dbsHistory");
        bookmarkList = WordListStore.getInstance().getOrCreateList("dbsBookmark");
        setupPager();
    }

    /**
     * Builds a new adapter on every call, so getItem runs again with the current editing and
     * hideFavourite values. It then reattaches the strip and this listener, and moves to
     * selectedTab.
     */
    public void setupPager() {

        if (viewPager != null) {

            pagerAdapter = new BookmarkPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);

            tabStrip.setViewPager(viewPager);
            tabStrip.setOnPageChangeListener(this);

            viewPager.setCurrentItem(selectedTab);
        }
    }

    /**
     * Always clears editing and updates the menu and the fragment. The pages are rebuilt only when
     * reloadData is true. Nothing happens while viewPager is null.
     */
    public void endEditing(boolean reloadData) {

        if (viewPager != null) {
            editing = false;
            refreshTitle();

            if (reloadData) {
                pagerAdapter = new BookmarkPagerAdapter(getSupportFragmentManager());
                viewPager.setAdapter(pagerAdapter);

                tabStrip.setViewPager(viewPager);
                tabStrip.setOnPageChangeListener(this);

                viewPager.setCurrentItem(selectedTab);

            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * On a real page change it stores the new index, resets the saved list position to 0 and
     * leaves edit mode with a rebuild. The radio buttons are set on every call, so a swipe keeps
     * them in step; any page other than 0 checks the bookmark button.
     */
    @Override
    public void onPageSelected(int position) {

        if (selectedTab != position) {
            selectedTab = position;
            try {
                DictBoxApp.getPreferences().put(Config.scrollIndexKey, 0);
            } catch (JSONException e) {

                e.printStackTrace();
            }
            if (editing) {

                endEditing(true);
            }
        }
        if (historyRadio != null) {

            if (position == 0) {
                historyRadio.setChecked(true);
            } else
                bookmarkRadio.setChecked(true);
        }

    }

    /**
     * Builds the page list in tabs: history is always at position 0, and bookmark is at 1 unless
     * hideFavourite is set. Each WordListItem carries the page title and the list's file key.
     */
    public class BookmarkPagerAdapter extends FragmentPagerAdapter {

        public List<WordListItem> tabs = new ArrayList<WordListItem>();

        public BookmarkPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);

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
            WordListItem item = tabs.get(position);
            return item.title;
        }

        @Override
        public Fragment getItem(int position) {

            // Creates a fresh fragment for each page, gives it a back-reference to this activity,
            // and passes the file key and title as arguments.
            TranslatorWordListFragment fragment = new TranslatorWordListFragment();
            fragment.activity = BookmarkTranslatorActivity.this;
            if (hideFavourite) {

                fragment.setHideCopy(true);
            }
            Bundle args = new Bundle();
            args.putString("wordlist", tabs.get(position).fileNameSave);
            args.putString("HEADER_TITLE", tabs.get(position).title);
            // Only the selected page starts in edit mode. For example, with editing true and
            // selectedTab 1, only the bookmark page gets EDITING.
            if (editing && position == selectedTab) {
                args.putBoolean("EDITING", true);
            }

            fragment.setArguments(args);
            return fragment;
        }

    }

    /**
     * Sets the fragment that refreshTitle forwards the editing flag to; until then it is null and
     * refreshTitle skips it.
     */
    public void setCurrentFragment(Fragment currentFragment) {
        this.currentFragment = currentFragment;
    }


    /**
     * Resets the saved list position, then hands word, notes and both languages back with
     * RESULT_OK and closes the activity.
     */
    public void returnResult(String text, String notes, String fromlang, String tolang, int type) {
        try {
            DictBoxApp.getPreferences().put(Config.scrollIndexKey, 0);
        } catch (JSONException e) {

            e.printStackTrace();
        }
        Intent resultIntent = new Intent();
        resultIntent.putExtra("word", text);
        resultIntent.putExtra("notes", notes);
        resultIntent.putExtra("from", fromlang);
        resultIntent.putExtra("to", tolang);
        setResult(RESULT_OK, resultIntent);
        finish();


    }


    public void enterEditMode() {
        editing = true;
        refreshTitle();
        setEditContainerVisible(true);

    }


    /**
     * Sends back the same extras as returnResult, read from the WordItem at the clicked position,
     * but does not reset the saved position. The adapter must hold WordItem objects or the cast
     * throws.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WordItem item = (WordItem) parent.getAdapter().getItem(position);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("word", item.getWord());
        resultIntent.putExtra("notes", item.getNotes());
        resultIntent.putExtra("from", item.getSourceLang());
        resultIntent.putExtra("to", item.getDestLang());

        setResult(RESULT_OK, resultIntent);
        finish();


    }


    /**
     * Records the chosen KeyValue's value for Delete All and rebuilds the pager for the two known
     * names. Any other value only updates selectedList.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        KeyValue item = (KeyValue) parent.getItemAtPosition(position);

        selectedList = item.value;
        if (item.value.equals("By History")) {
            setupPager();

        }
        if (item.value.equals("By Bookmark")) {
            setupPager();
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Writes both lists back under their keys, even when only one of them changed.
     */
    public void saveLists() {
        WordListStore.getInstance().writeList("dbsHistory", historyList);
        WordListStore.getInstance().writeList("dbsBookmark", bookmarkList);

    }

    /**
     * Saves selectedTab so the next onCreate reopens the same page.
     */
    @Override
    protected void onStop() {

        super.onStop();
        try {
            DictBoxApp.getPreferences().put(Config.wordListTransIndexKey, selectedTab);
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }
}
