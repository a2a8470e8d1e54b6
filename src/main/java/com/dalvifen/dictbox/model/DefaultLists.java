/*
 * Gathers the built-in word lists and every entry known to WordListStore into lists, loading each
 * list's contents from its saved file name.
 */
package com.dalvifen.dictbox.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListStore;

import java.util.ArrayList;
import java.util.List;

public class DefaultLists {
	public DefaultLists(boolean applyCurrent) {
		lists = new ArrayList<>();
		List<WordListItem> infos = new ArrayList<>();
		WordListStore wlStore = WordListStore.getInstance();

		WordListItem listItem = new WordListItem("Remembered", "Remembered", 8);
		infos.add(listItem);
		listItem = new WordListItem("Bookmarks", "Bookmarks", 1);
		infos.add(listItem);
		listItem = new WordListItem("History", "History", 4);
		infos.add(listItem);
		listItem = new WordListItem("Notes", "Notes", 6);
		infos.add(listItem);
		// The four built-in entries come first, followed by the store's entries in the order the
		// store returns them.
		infos.addAll(WordListStore.getInstance().getWordInfos());
		for (WordListItem info : infos) {
			WordList list = wlStore.loadListOrEmpty(info.fileNameSave);
			// The file name and display name are always overwritten from the entry, whatever the
			// loaded list held.
			list.fileName = info.fileNameSave;
			list.name = info.title;
			lists.add(list);
		}
	}

	/**
	 * Gson serializes this field under the key "lists".
	 */
	@Expose
	@SerializedName("lists")
	public List<WordList> lists;
}
