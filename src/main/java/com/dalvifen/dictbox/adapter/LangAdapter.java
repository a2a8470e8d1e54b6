/*
 * Shows each DictLanguage's English name in a row of the layout given to the constructor. The
 * language id is stored as the row text view's tag.
 */
package com.dalvifen.dictbox.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalvifen.dictbox.DictLanguage;
import com.dalvifen.dictbox.R;

public class LangAdapter extends ArrayAdapter<DictLanguage> {

	Context context;
	int layoutResId;
	DictLanguage[] languages = null; 
	public LangAdapter(Context context, int layoutResourceId, DictLanguage[] languages) {
		super(context, layoutResourceId, languages);
		this.languages = languages;
		this.layoutResId = layoutResourceId;
		this.context = context; 
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			// The context must be an Activity, or this cast throws a ClassCastException.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			convertView = inflater.inflate(layoutResId, parent, false);
		} 

		DictLanguage language = languages[position];
		// The supplied layout must contain a view with id rowTextView.
		TextView textView = (TextView) convertView.findViewById(R.id.rowTextView);
		textView.setText(language.englishName);
		textView.setTag(language.id);	

		  
		return convertView;
	}


}
