/*
 * Supplies rows for a flash-card word list, each showing a saved word, its cached image or a
 * placeholder, and a check mark when the word is in the remembered list. Until load() has run,
 * items is null, so getCount reports zero rows. load() picks the source list, copies it and sorts
 * it by the sort preference. getSortOrder() reads that preference and writes a default when none
 * exists. getView highlights the row whose index equals selectedPosition.
 */
package com.dalvifen.dictbox.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvifen.dictbox.Config;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictionaryManager;
import com.dalvifen.dictbox.ImageCache;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.SavedWord;
import com.dalvifen.dictbox.WordItem;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListStore;
import com.dalvifen.dictbox.model.ByCountComparator;
import com.dalvifen.dictbox.model.ByDateComparator;
import com.dalvifen.dictbox.model.WordComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;

public class FlashCardWordListAdapter extends BaseAdapter {

	WordList wordList;
	LayoutInflater inflater;
	/**
	 * Index of the row drawn with the focused background; callers set it directly, and it starts
	 * on the first row.
	 */
	public int selectedPosition = 0; 
	ArrayList<SavedWord> items;
	Context context;
	private String listName;
	public FlashCardWordListAdapter() {
		inflater = LayoutInflater.from(DictBoxApp.getInstance().getApplicationContext());
		context = DictBoxApp.getInstance().getApplicationContext();
	}
	
	/**
	 * A listType of 10 always uses the named list from the store; any other type prefers the app's
	 * itemCache when it is non-null and falls back to the named list otherwise.
	 */
	public void load(String listName, int listType){
		
		this.listName = listName;
		this.wordList = null;
		if (listType == 10){
			this.wordList = WordListStore.getInstance().getOrCreateList(listName);
		}
		else if (DictBoxApp.getInstance().itemCache != null)
			this.wordList = DictBoxApp.getInstance().itemCache;
		else
			this.wordList = WordListStore.getInstance().getOrCreateList(this.listName);
		
		this.items = (ArrayList<SavedWord>) wordList.items;
		// sort here
		this.items = (ArrayList<SavedWord>) items.clone();
		// Date order is the fallback, so any preference value other than "By Count" or "By Word"
		// sorts by date.
		Comparator<WordItem> comparator = new ByDateComparator();
		if (this.getSortOrder().equals("By Count"))
			comparator = new ByCountComparator();
		if (this.getSortOrder().equals("By Word"))
			comparator = new WordComparator();
		Collections.sort(items, comparator);

	}
	
	public String getTitle(){
		return wordList != null?wordList.name:"Word List";
	}
	public String getSortOrder(){
		String sortOrder = "";
		// On the first call with no stored key, "By Date" is written into the preferences so later
		// calls read it back instead of defaulting again.
		if (DictBoxApp.getPreferences().has(Config.sortByKey))
			sortOrder = DictBoxApp.getPreferences().optString(Config.sortByKey);
		else {
			try {
				DictBoxApp.getPreferences().put(Config.sortByKey, "By Date");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sortOrder = "By Date";
		}
		return sortOrder;
	}
	@Override
	public int getCount() {
		return items == null?0:items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the word text rather than the SavedWord itself.
		return items.get(position).getWord();
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow the sorted order and change whenever the
		// list is re-sorted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.listview_item_flashcard, parent, false);
		}
		// The colour is set in both branches because a recycled view still carries the previous
		// row's background.
		if (position == selectedPosition)
			view.setBackgroundColor(context.getResources().getColor(R.color.grid_state_focused));
		else
			view.setBackgroundColor(context.getResources().getColor(R.color.white));
		TextView tv_word = (TextView) view.findViewById(R.id.tv_word);
		ImageView imgView = (ImageView) view.findViewById(R.id.imgView);
		String word = items.get(position).getWord();
		tv_word.setText(word);
		DictionaryManager.getInstance().getDefaultDict();
		String fullPath = ImageCache.getImagePath(word);
		File file = new File(fullPath);
		// The image is decoded from disk on every bind when a file exists at the cache path for
		// this word.
		if (file.exists()){
			Bitmap imageBmp = BitmapFactory.decodeFile(file.getAbsolutePath());
	    	imgView.setImageBitmap(imageBmp);
	    	imgView.setVisibility(View.VISIBLE);
        }
        else{
	    	imgView.setImageDrawable(context.getResources().getDrawable(R.drawable.no_image));
        }
		ImageView imgViewCheckList = (ImageView) view.findViewById(R.id.imgViewCheckList);

		// Visibility is set either way so that a recycled view does not keep the previous word's
		// check mark.
		if (WordListStore.getInstance().remembered.containsWord(word))
			imgViewCheckList.setVisibility(View.VISIBLE);
		else
			imgViewCheckList.setVisibility(View.GONE);

		return view;
	}

}
