/*
 * Shows a dialog listing plain strings and passes row taps to a listener the caller supplies. The
 * caller sets the public items and title fields and the listener before the view is created, since
 * onCreateView reads them once. It uses the same window sizing and title handling as the other
 * list dialog, with its own page and row layouts.
 */
package com.dalvifen.dictbox.wordlist;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictBoxUtils;
import com.dalvifen.dictbox.R;

import java.util.List;

public class CopyWordListDialog extends DialogFragment {
	/**
	 * Wrapped by the adapter as it is; a null list shows an empty list.
	 */
	public List<String> items;
	String tag = "ListPopup";
	OnItemClickListener itemClickListener;
	public String title;

	public CopyWordListDialog() {
		super();
	}

	public void setItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// A null title requests the no-title feature, which only takes effect before the dialog's
		// content is attached after onCreateView.
		if (title != null){
			getDialog().getWindow().setTitle(title);
		}else{
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		
		View rootView = inflater.inflate(R.layout.activity_item_lists, container, false);
		
		ListView listViews = (ListView) rootView.findViewById(R.id.listWords);
		
		if (itemClickListener != null) {
			listViews.setOnItemClickListener(itemClickListener);
		}

		// The adapter is built once per view creation, so later changes to items appear only when
		// the view is created again.
		listViews.setAdapter(new WordListAdapter(items));
		return rootView;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onResume() {
		Window window = getDialog().getWindow();
		float defaultWidth = DictBoxUtils.dpToPx(400);
		// Example: a phone-class screen gets dpToPx(300) pixels of width and any other screen gets
		// dpToPx(400).
		int width = (int) (DictBoxUtils.screenType == DictBoxUtils.PHONE_INCH ? DictBoxUtils
				.dpToPx(300) : defaultWidth);
		window.setLayout(width, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		super.onResume();
	}

	public class WordListAdapter extends BaseAdapter {

		List<String> items;
		LayoutInflater inflater;

		public WordListAdapter(List<String> items) {
			this.items = items;
			inflater = LayoutInflater.from(DictBoxApp.getInstance()
					.getApplicationContext());
		}

		@Override
		public int getCount() {
			// Guarding against null lets the dialog open before any items are assigned.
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
			// Recycled rows are reused and only their text is replaced.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.listview_item_copy_wordlist, parent, false);
			}

			TextView textView = (TextView) convertView.findViewById(R.id.tv_word);
			textView.setText(items.get(position));

			return convertView;
		}

	}
}
