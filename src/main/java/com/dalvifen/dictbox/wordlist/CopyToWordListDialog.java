package com.dalvifen.dictbox.wordlist;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.adapter.CopyWordListAdapter;
import com.dalvifen.dictbox.model.WordListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Copy target picker that leaves out the list currently open and ends with a "NewList" entry.
 */
public class CopyToWordListDialog extends WordListDialog {
	String tag2 = "CopyToWordListDialog";



    /**
     * Compared against keys. The empty default excludes nothing, so every list is offered.
     */
    public String currentList="";




    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Dialog dialog = getDialog();
		dialog.getWindow().setTitle(getString(R.string.copy_to));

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

		if (!currentList.equals("History")){
			items.add(new WordListItem(getString(R.string.wordlist_history),  "History", 4));
		}
		if (!currentList.equals("Bookmarks")) {
			items.add(new WordListItem(getString(R.string.wordlist_bookmark),  "Bookmarks", 1));
		}
        if (!currentList.equals("Remembered")) {
            items.add(new WordListItem(getString(R.string.wordlist_remember),  "Remembered", 8));
        }


        List<WordListItem> wordLists = buildWordLists();
        for (int i=0;i<wordLists.size(); i++){
            // User lists are skipped by key, the same way the built-in History, Bookmarks and
            // Remembered entries are skipped above.
            if (! wordLists.get(i).fileNameSave.equals(currentList)){
				items.add(wordLists.get(i));
			}
		}

		items.add(new WordListItem(getString(R.string.wordlist_new_list),  "NewList", 9));

		CopyWordListAdapter listAdapter = new  CopyWordListAdapter(
				items);

		listView.setAdapter(listAdapter);
		return rootView;
	}

}
