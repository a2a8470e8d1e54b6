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

/**
 * Translator variant offering only the dbsHistory and dbsBookmark lists, minus whichever one is
 * current.
 */
public class CopyToTranslatorWordListDialog extends WordListDialog {
	String tag3 = "CopyToWordListTranslatorDialog";
	/**
	 * Separate from CopyToWordListDialog.currentList, so the caller must set the field on this
	 * class.
	 */
	public String currentList = "";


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

		if (!currentList.equals("dbsHistory")) {
			items.add(new WordListItem(getString(R.string.wordlist_history),  "dbsHistory", 4));
		}

		if (!currentList.equals("dbsBookmark")) {
			items.add(new WordListItem(getString(R.string.wordlist_bookmark),  "dbsBookmark", 1));
		}

		CopyWordListAdapter listAdapter = new CopyWordListAdapter(
				items);

		listView.setAdapter(listAdapter);
		return rootView;
	}

}
