/*
 * Shows the word-reminder settings: a switch for notifications, a words-per-day counter with plus
 * and minus buttons, and a list of word lists to pick from. Both settings live in the app's JSON
 * preferences under NOTIFICATION_ENABLED and NUMBERNOTIFYWORDPERDAY, read when the view is built
 * and written on each change. The list order is bookmarks, history, the saved lists from
 * buildWordLists, then four preset lists under pre_lists/, each titled with its current word
 * count. A tap logs the choice, passes the item to the inherited listener and refreshes the
 * adapter.
 */
package com.dalvifen.dictbox.wordlist;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.dictbox.Config;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.WordListStore;
import com.dalvifen.dictbox.adapter.BookmarkAdapter;
import com.dalvifen.dictbox.model.WordListItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDialog extends WordListDialog {
    String tag4 = "NotificationDialog";
    TextView wordCountText;
    /**
     * Working copy of the stored count, replaced from preferences in onCreateView; the buttons
     * change this copy and write it back.
     */
    int wordsPerDay = 1;
    ImageButton plusButton;
    ImageButton minusButton;
    ListView listView;

    /**
     * Separate from the inherited listener; it hears only switch changes.
     */
    OnNotificationToggleListener toggleListener;

    public void setListener(OnNotificationToggleListener listener) {
        toggleListener = listener;
    }

    /**
     * Saves the preferences right after the put, then tells toggleListener; the listener is told
     * even when the put throws.
     */
    public void setNotificationEnabled(boolean enabled) {
        try {
            DictBoxApp.getPreferences().put("NOTIFICATION_ENABLED", enabled);
            DictBoxApp.savePreferences();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        if (toggleListener != null) {
            toggleListener.onNotificationToggled(enabled);
        }
    }

    /**
     * A missing key or a value that is not a boolean makes getBoolean throw JSONException, which
     * is caught, so the method reports false.
     */
    public boolean isNotificationEnabled() {
        boolean notificationEnabled = false;
        try {
            notificationEnabled = DictBoxApp.getPreferences().getBoolean("NOTIFICATION_ENABLED");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return notificationEnabled;
    }

    /**
     * Falls back to 3 whenever getInt throws, for example when the key has never been stored.
     */
    public int getWordsPerDay() {
        int noWordsPerDay = 3;
        try {
            noWordsPerDay = DictBoxApp.getPreferences().getInt("NUMBERNOTIFYWORDPERDAY");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return noWordsPerDay;
    }

    /**
     * Only updates the in-memory preferences object; unlike setNotificationEnabled, this method
     * does not call savePreferences.
     */
    public void setWordsPerDay(int noWordsPerDay) {
        try {
            DictBoxApp.getPreferences().put("NUMBERNOTIFYWORDPERDAY", noWordsPerDay);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public List<WordListItem> buildWordLists() {
        List<WordListItem> lists = new ArrayList<>();
        JSONArray infos = loadWordListInfo();
        for (int i = 0; i < infos.length(); i++) {
            JSONObject info = (JSONObject) infos.opt(i);
            WordListItem item = new WordListItem(info);
            item.type = 7;
            int count = WordListStore.getInstance().getOrCreateList(item.fileNameSave).getCount();
            item.title = formatWordCount(item.title, count);
            lists.add(item);
        }

        return lists;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().getWindow().setTitle(getString(R.string.word_reminder));

        View rootView = inflater.inflate(R.layout.notification_dialog, container, false);
        SwitchCompat switchButton = (SwitchCompat) rootView.findViewById(R.id.switchButton);
        switchButton.setChecked(isNotificationEnabled());
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setNotificationEnabled(isChecked);
            }
        });
        wordCountText = (TextView) rootView.findViewById(R.id.tv_NotifyWordValue);
        plusButton = (ImageButton) rootView.findViewById(R.id.btnPlus);
        minusButton = (ImageButton) rootView.findViewById(R.id.btnMinus);

        wordsPerDay = getWordsPerDay();
        wordCountText.setText(wordsPerDay + "");

        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter stays between 1 and Config.maxWordsPerDay inclusive; a press at
                // either bound changes nothing and writes nothing.
                if (wordsPerDay > 1) {
                    wordsPerDay--;
                    setWordsPerDay(wordsPerDay);
                    wordCountText.setText(wordsPerDay + "");
                }
            }
        });

        plusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (wordsPerDay < Config.maxWordsPerDay) {
                    wordsPerDay++;
                    setWordsPerDay(wordsPerDay);
                    wordCountText.setText(wordsPerDay + "");
                }

            }
        });

        listView = (ListView) rootView.findViewById(R.id.listWords);
        listView.setOnItemClickListener(this);

        // Assigned to the inherited items field because onItemClick reads it by position; the
        // adapter gets the same list, so the order of adds here is the row order.
        items = new ArrayList<>();

        WordListItem item = null;
        // Bookmarks and History are looked up by those exact store names, and the same names
        // become each row's fileNameSave.
        int count = WordListStore.getInstance().getOrCreateList("Bookmarks").getCount();
        item = new WordListItem(formatWordCount(getString(R.string.wordlist_bookmark), count), "Bookmarks", 7);
        items.add(item);

        count = WordListStore.getInstance().getOrCreateList("History").getCount();
        item = new WordListItem(formatWordCount(getString(R.string.wordlist_history), count), "History", 7);
        items.add(item);

        // Saved lists sit between History and the presets, so the presets' positions shift with
        // how many saved lists exist.
        items.addAll(buildWordLists());

        count = WordListStore.getInstance().getOrCreateList("pre_lists/list_450_toefl").getCount();
        item = new WordListItem(formatWordCount(getString(R.string.wordlist_pre_toefl), count), "pre_lists/list_450_toefl", 7);
        items.add(item);

        count = WordListStore.getInstance().getOrCreateList("pre_lists/list_600_toeic").getCount();
        item = new WordListItem(formatWordCount(getString(R.string.wordlist_pre_toeic), count), "pre_lists/list_600_toeic", 7);
        items.add(item);

        count = WordListStore.getInstance().getOrCreateList("pre_lists/list_1228_ielts").getCount();
        item = new WordListItem(formatWordCount(getString(R.string.wordlist_pre_ielts), count), "pre_lists/list_1228_ielts", 7);
        items.add(item);

        count = WordListStore.getInstance().getOrCreateList("pre_lists/list_4759_gre").getCount();
        item = new WordListItem(formatWordCount(getString(R.string.wordlist_pre_gre), count), "pre_lists/list_4759_gre", 7);
        items.add(item);

        BookmarkAdapter adapter = new BookmarkAdapter(items);
        // The adapter's searchWord is taken from the inherited title field.
        adapter.searchWord = title;
        listView.setAdapter(adapter);
        return rootView;
    }

    /**
     * Example: a title History with a count of 25 gives History (25 words).
     */
    private String formatWordCount(String originalString, int count) {
        return String.format("%s (%d words)", originalString, count);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Logged before the listener check, so every tap is recorded even without a listener.
        DictBoxApp.logSelectContent("reminderlist", items.get(position).fileNameSave, "");

        if (listener != null) {
            listener.onWordListSelected(items.get(position));
            // refresh and notifyDataSetChanged run after the listener call and only when a
            // listener is set.
            BookmarkAdapter adapter = (BookmarkAdapter) listView.getAdapter();
            if (adapter != null) {
                adapter.refresh();
                adapter.notifyDataSetChanged();
            }
        }
    }


    public interface OnNotificationToggleListener {
        public void onNotificationToggled(boolean enabled);
    }
}
