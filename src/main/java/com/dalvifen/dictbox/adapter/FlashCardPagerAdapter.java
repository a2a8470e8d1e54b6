/*
 * Supplies one FlashCardFragment per saved word to a view pager. load picks a word list and sorts
 * a copy of its items. For list type 10 the list comes from the store by name; otherwise the app's
 * itemCache is used when set, and the store by name is the fallback. The sort order is read from
 * preferences.
 */
package com.dalvifen.dictbox.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;

import com.dalvifen.dictbox.Config;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.SavedWord;
import com.dalvifen.dictbox.WordItem;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListStore;
import com.dalvifen.dictbox.model.ByCountComparator;
import com.dalvifen.dictbox.model.ByDateComparator;
import com.dalvifen.dictbox.model.WordComparator;
import com.dalvifen.dictbox.wordlist.FlashCardFragment;
import com.dalvifen.dictbox.wordlist.SafeFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;

public class FlashCardPagerAdapter extends SafeFragmentPagerAdapter {
	ArrayList<SavedWord> items;
	LayoutInflater inflater;
	WordList wordList;	
	public boolean loaded = false;
	private String listName;
	public FlashCardPagerAdapter(FragmentManager fm) {
		super(fm);
		inflater = LayoutInflater.from(DictBoxApp.getInstance()
				.getApplicationContext());
	}
	
	public ArrayList<SavedWord> getItems(){
		return items;
	}
	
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
		
		// The cast requires the list's items to be an ArrayList.
		this.items = (ArrayList<SavedWord>) wordList.items;
		// sort here
		this.items = (ArrayList<SavedWord>) items.clone();
		// By Date is the default, and any stored value other than By Count or By Word keeps it.
		Comparator<WordItem> comparator = new ByDateComparator();
		if (this.getSortOrder().equals("By Count"))
			comparator = new ByCountComparator();
		if (this.getSortOrder().equals("By Word"))
			comparator = new WordComparator();
		Collections.sort(items, comparator);

	}
	public String getSortOrder(){
		String sortOrder = "";
		if (DictBoxApp.getPreferences().has(Config.sortByKey))
			sortOrder = DictBoxApp.getPreferences().optString(Config.sortByKey);
		else {
			// The default is written into the preferences object, but no savePreferences call
			// follows here.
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
		// Before load runs, items is null and the pager shows no pages.
		return items == null?0:items.size();
	}
	public String getWordAt(int index){
		// An index past the end gives an empty string instead of throwing.
		if (items.size() > index)
			return items.get(index).getWord();
		else
			return "";
	}
	@Override
	public Fragment getItem(int position) {
		// Each call builds a fresh fragment that carries only the position and the word.
		FlashCardFragment flashCard = new FlashCardFragment();
		flashCard.position = position;
		flashCard.word = items.get(position).getWord();
		return flashCard;
		
	}
	

}
