package com.dalvifen.dictbox.wordlist;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictBoxUtils;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.adapter.WordListAdapter;
import com.dalvifen.dictbox.model.WordListItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists word lists to pick from. The tapped item goes to the listener, and onDismissed reports the
 * tag whenever the dialog closes.
 */
public class WordListDialog extends DialogFragment  implements AdapterView.OnItemClickListener {
    public interface WordListDialogListener {
        public void onWordListSelected(WordListItem wordList);
        public void onDismissed(String tag);
    }

    String tag = "BookmarkDialog";
    protected String title = "";
    protected WordListDialogListener listener;
    protected boolean sourceListMode = false;
    protected String sourceList = "";
    protected List<WordListItem> items;


    public void setWord(String word){
        title = word;
    }


    public void setListener(WordListDialogListener listener) {
        this.listener = listener;
    }


    /**
     * In source mode only Remembered, Bookmarks and user lists are shown, with no Notes or Manage
     * entries.
     */
    public void setSourceList(String  list){
        sourceListMode = true;
        sourceList = list;
    }


    public JSONArray loadWordListInfo() {
        JSONArray jsonArray;
        try {
            // A missing or non-array "wordlist-info" gives an empty list instead of failing.
            jsonArray = DictBoxApp.getPreferences().getJSONArray("wordlist-info");

        } catch (Exception e) {
            e.printStackTrace();
            jsonArray = new JSONArray();

        }
        return jsonArray;
    }


    public List<WordListItem> buildWordLists() {
        List<WordListItem> wordlists = new ArrayList<WordListItem>();
        JSONArray wordListInfo = loadWordListInfo();
        JSONObject listObject = null;
        WordListItem item = null;
        for (int i = 0; i < wordListInfo.length(); i++) {
            // Each entry is assumed to be a JSONObject. A non-object entry fails the cast.
            listObject = (JSONObject) wordListInfo.opt(i);
            item = new WordListItem(listObject);
            // Type 2 marks user-created lists, unlike the built-in types 1, 8, 6 and 3 used below.
            item.type = 2;
            wordlists.add(item);
        }
        return wordlists;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismissed(tag);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Dialog dialog = getDialog();
        dialog.getWindow().setTitle(title);
        // The title view may not exist depending on the dialog theme, so it is styled only when
        // found.
        TextView dialogTitle = (TextView) dialog.findViewById(android.R.id.title);
        if (dialogTitle != null) {
            dialogTitle.setPadding(15,15,15,15);
            dialogTitle.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        }
        View rootView = inflater.inflate(
                R.layout.activity_item_lists, container, false);

        ListView listView = (ListView)rootView.findViewById(R.id.listWords);
        listView.setOnItemClickListener(this);


        items = new ArrayList<WordListItem>();


        if (sourceListMode){
            items.add(new WordListItem(getString(R.string.wordlist_remember),  "Remembered", 8));
            items.add(new  WordListItem(getString(R.string.wordlist_bookmark),  "Bookmarks", 1));
            items.addAll(buildWordLists());
        }
        else {


            items.add(new WordListItem(getString(R.string.wordlist_bookmark),  "Bookmarks", 1));
            items.add(new WordListItem(getString(R.string.wordlist_remember),  "Remembered", 8));



            items.addAll(buildWordLists());

            items.add(new WordListItem(getString(R.string.wordlist_notes),  "", 6));

            items.add(new WordListItem(getString(R.string.action_manage_list),  "", 3));
        }

        WordListAdapter listAdapter = new WordListAdapter(items);
        listAdapter.searchWord = title;
        listView.setAdapter(listAdapter);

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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
        // Indexes items directly, so the adapter must keep the same order as items.
        DictBoxApp.logSelectContent("bookmarklist", items.get(position).title,  "");
        if (listener != null){
            listener.onWordListSelected(items.get(position));
        }
		this.dismiss();
	}
}
