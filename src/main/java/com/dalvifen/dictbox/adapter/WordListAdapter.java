/*
 * Lists word lists by title, each with a star that is filled when searchWord belongs to that list
 * and empty otherwise. The star is checked against bookmarks for type 1, the list named by
 * fileNameSave for type 2, and remembered for type 8. Types 3 and 6 hide it.
 */
package com.dalvifen.dictbox.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.WordListStore;
import com.dalvifen.dictbox.model.WordListItem;

import java.util.List;

public class WordListAdapter extends BaseAdapter {

	protected List<WordListItem> items;
	protected LayoutInflater inflater;
	/**
	 * Empty by default. Callers set it and then refresh, since rows read it only while being
	 * drawn.
	 */
	public String searchWord = "";

	public WordListAdapter(List<WordListItem> items) {
		this.items = items;
		DictBoxApp myApp = DictBoxApp.getInstance();
		inflater = LayoutInflater.from(myApp.getApplicationContext());
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.listview_item_bookmark, parent, false);
		}
		TextView tv_word = (TextView) view.findViewById(R.id.tv_word);
		ImageView imgView = (ImageView) view.findViewById(R.id.imgView);
		// Reset because a recycled row may have been hidden. Types not handled below keep whatever
		// image the recycled row last showed.
		imgView.setVisibility(View.VISIBLE);

		switch (items.get(position).type) {
		case 1:
			if (WordListStore.getInstance().bookmarks.containsWord(searchWord))
				imgView.setImageResource(R.drawable.ic_action_star_10);
			else
				imgView.setImageResource(R.drawable.ic_action_star_0);
			break;
		case 2:
			// getOrCreateList looks up by the saved file name, not the displayed title.
			if (WordListStore.getInstance().getOrCreateList(items.get(position).fileNameSave).containsWord(searchWord))
				imgView.setImageResource(R.drawable.ic_action_star_10);
			else
				imgView.setImageResource(R.drawable.ic_action_star_0);
			break;
		case 3:
			imgView.setVisibility(View.GONE);
			break;
		case 6:
			imgView.setVisibility(View.GONE);
			break;
		case 8:
			if (WordListStore.getInstance().remembered.containsWord(searchWord))
				imgView.setImageResource(R.drawable.ic_action_star_10);
			else
				imgView.setImageResource(R.drawable.ic_action_star_0);
			break;
		}

		tv_word.setText(items.get(position).title);
		return view;
	}

}
