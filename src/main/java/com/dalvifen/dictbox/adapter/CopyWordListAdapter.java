/*
 * Shows word lists in a copy-target list using only each item's title. It reuses WordListAdapter's
 * items and inflater but swaps in a simpler row layout with no star icon.
 */
package com.dalvifen.dictbox.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.model.WordListItem;

import java.util.List;

public class CopyWordListAdapter extends WordListAdapter {
	
	public CopyWordListAdapter(List<WordListItem> list){
		super(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.listview_item_copy_wordlist,
					parent, false);
		}
		TextView tv_word = (TextView) view.findViewById(R.id.tv_word);

		tv_word.setText(items.get(position).title);
		return view;

	}

}
