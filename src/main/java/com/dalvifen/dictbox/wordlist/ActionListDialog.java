/*
 * Shows a dialog listing ActionItem entries, each row pairing a name with an icon resource, and
 * passes row taps to a listener the caller supplies. The caller fills the public items and title
 * fields and sets the listener before the view is created, because onCreateView reads all three
 * once and never again. A null title drops the title bar instead of showing an empty one. onResume
 * then sizes the window by screen class and centres it.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictBoxUtils;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.model.ActionItem;

import java.util.List;

public class ActionListDialog extends DialogFragment {
	/**
	 * Read only when the adapter is built in onCreateView; a null list gives an empty dialog,
	 * because getCount reports zero for it.
	 */
	public List<ActionItem> items;
	String tag = "ListPopup";
	OnItemClickListener itemClickListener;
	public String title;

	public ActionListDialog() {
		super();
	}

	public void setItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The no-title feature must be requested before the dialog's content is set, which for a
		// DialogFragment happens after onCreateView returns, so this is the last point it can be
		// done.
		if (title != null){
			getDialog().getWindow().setTitle(title);
		}else{
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		
		View rootView = inflater.inflate(R.layout.popup_action_dialog, container, false);
		
		ListView listViews = (ListView) rootView.findViewById(R.id.listWords);
		
		// Without a listener the rows still render but taps do nothing.
		if (itemClickListener != null) {
			listViews.setOnItemClickListener(itemClickListener);
		}

		listViews.setAdapter(new ActionItemAdapter(items));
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
		// Example: on a phone-class screen the width is dpToPx(300), otherwise dpToPx(400),
		// truncated to whole pixels; the height follows the content.
		int width = (int) (DictBoxUtils.screenType == DictBoxUtils.PHONE_INCH ? DictBoxUtils
				.dpToPx(300) : defaultWidth);
		window.setLayout(width, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		super.onResume();
	}
	
	private class ActionItemAdapter extends BaseAdapter {
		List<ActionItem> items;
		LayoutInflater inflater;

		public ActionItemAdapter(List<ActionItem> items) {
			this.items = items;
			inflater = LayoutInflater.from(DictBoxApp.getInstance()
					.getApplicationContext());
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
			// Rows are recycled, so the text and icon are set on every call, not just when a row
			// is first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.listview_item_action_dialog, parent, false);
			}

			TextView textView = (TextView) convertView.findViewById(R.id.tv_word);
			textView.setText(items.get(position).name);

			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.imgActionIcon);
			// code is used as a drawable resource id, so it must name an existing drawable.
			imageView.setImageResource(items.get(position).code);

			return convertView;
		}
	}
}
