/*
 * Lists every word list that can be studied as flash cards, each with its word count. A list with
 * words opens the flash-card screen; an empty one shows an alert. The adapter is rebuilt on each
 * onResume, so counts reflect changes made on other screens. Rows are four built-in lists, then
 * the user's lists from WordListStore, then four preset exam lists.
 */
package com.dalvifen.dictbox.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.dictbox.BannerAdActivity;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.WordListStore;
import com.dalvifen.dictbox.model.WordListItem;

import java.util.ArrayList;
import java.util.List;

public class ListFlashCardActivity extends BannerAdActivity implements AdapterView.OnItemClickListener {

	ListView listView;
	/**
	 * The store's user word lists, fetched once in onCreate; each adapter updates their wordCount
	 * in place and appends them to its rows.
	 */
	List<WordListItem> wordLists;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_lists);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		listView = (ListView) findViewById(R.id.listWords);
		wordLists = WordListStore.getInstance().getWordInfos();

		listView.setOnItemClickListener(this);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding here rather than only in onCreate recomputes every count whenever the screen
		// returns to the front.
		refreshAdapter();
	}

	private void refreshAdapter() {
		FlashCardListAdapter listAdapter = new FlashCardListAdapter(); 
		if(listView != null) {
			listView.setAdapter(listAdapter);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition returns the adapter's WordListItem for the tapped row.
		WordListItem item = (WordListItem) parent.getItemAtPosition(position);

        DictBoxApp.logSelectContent("flashcardlist",item.fileNameSave, "");

		// Only lists with at least one word open flash cards; the count comes from the store's
		// list saved under fileNameSave.
		if ((item.type == 10
				? WordListStore.getInstance().getOrCreateList(item.fileNameSave)
				: WordListStore.getInstance().getOrCreateList(item.fileNameSave)).getCount() > 0) {
			Intent intent = new Intent(ListFlashCardActivity.this, FlashCardActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("wordlist", item.fileNameSave);
			bundle.putString("HEADER_TITLE", item.title);
			bundle.putInt("wordlist_type", item.type);
			// showBookMarkWordList is true only for the list saved as Bookmarks.
			if(item.fileNameSave.equals("Bookmarks")) {
				bundle.putBoolean("showBookMarkWordList", true);
			} else {
				bundle.putBoolean("showBookMarkWordList", false);
			}
			intent.putExtras(bundle);
			
			// The list's contents are placed in the app singleton's itemCache before the activity
			// starts, so the value is already set when the next screen is created.
			DictBoxApp.getInstance().itemCache = WordListStore.getInstance().loadListOrEmpty(item.fileNameSave);
			startActivity(intent);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(ListFlashCardActivity.this);

			builder.setMessage(getString(R.string.text_list_empty));
			builder.setCancelable(true);
			// The OK handler does nothing itself; the dialog closes when the button is tapped.
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.show();
		}
	}
	
	/**
	 * Builds its rows once in the constructor, reading each count from WordListStore, so a new
	 * adapter is needed to see fresh counts.
	 */
	private class FlashCardListAdapter extends BaseAdapter {
		protected List<WordListItem> wordLists = new ArrayList<WordListItem>();
		protected LayoutInflater inflater;

		private WordListItem countedItem(String title, String fileName, int type, int count) {
			WordListItem item = new WordListItem(title, fileName, type);
			item.wordCount = count;
			return item;
		}

		private String formatLabel(String label, int count) {
			// For example, label History with count 12 gives History (12 words).
			return String.format("%s (%d words)", label, count);
		}
		
		public FlashCardListAdapter() {
			// Built-in lists and their type codes are History 4, Bookmarks 1, Remembered 8 and
			// Notes 6; the type is passed to the flash-card screen as wordlist_type.
			int count = WordListStore.getInstance().getOrCreateList("History").getCount();
			wordLists.add(countedItem(
					getString(R.string.wordlist_history), "History", 4,
					count));

			count = WordListStore.getInstance().getOrCreateList("Bookmarks").getCount();
			wordLists.add(countedItem(
					getString(R.string.wordlist_bookmark), "Bookmarks",
					1, count));
			
			count = WordListStore.getInstance().getOrCreateList("Remembered").getCount();
			wordLists.add(countedItem(
					getString(R.string.wordlist_remember), "Remembered",
					8, count));

            count = WordListStore.getInstance().getOrCreateList("Notes").getCount();
            wordLists.add(countedItem(
                    getString(R.string.wordlist_notes), "Notes",
                    6, count));

			// refresh the word counts of the user's own lists
			for (int i = 0; i < ListFlashCardActivity.this.wordLists.size(); i++) {
				WordListItem item = ListFlashCardActivity.this.wordLists.get(i);
				item.wordCount = WordListStore.getInstance()
						.getOrCreateList(item.fileNameSave).getCount();
			}

			
			// The user's lists sit between the built-in and preset rows, in the store's order.
			wordLists.addAll(ListFlashCardActivity.this.wordLists);
			
			// All four preset lists live under pre_lists/ and use type 10.
			count = WordListStore.getInstance().getOrCreateList("pre_lists/list_450_toefl").getCount();
			wordLists.add(countedItem(
					getString(R.string.wordlist_pre_toefl), "pre_lists/list_450_toefl",
					10, count));
			
			count = WordListStore.getInstance().getOrCreateList("pre_lists/list_600_toeic").getCount();
			wordLists.add(countedItem(
					getString(R.string.wordlist_pre_toeic), "pre_lists/list_600_toeic",
					10, count));
			
			count = WordListStore.getInstance().getOrCreateList("pre_lists/list_1228_ielts").getCount();
			wordLists.add(countedItem(
					getString(R.string.wordlist_pre_ielts), "pre_lists/list_1228_ielts",
					10, count));
			
			count = WordListStore.getInstance().getOrCreateList("pre_lists/list_4759_gre").getCount();
			wordLists.add(countedItem(
					getString(R.string.wordlist_pre_gre), "pre_lists/list_4759_gre",
					10, count));
			
			inflater = LayoutInflater.from(DictBoxApp.getInstance().getApplicationContext());
		}

		
		@Override
		public int getCount() {
			return wordLists == null ? 0 : wordLists.size();
		}

		@Override
		public Object getItem(int position) {
			return wordLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {

			// Only one row layout is used, so any recycled view can be reused and just gets its
			// label set again.
			if (view == null) {
				view = inflater.inflate(R.layout.listview_item_copy_wordlist,
						viewGroup, false);
			}
			
			TextView tv_word = (TextView) view.findViewById(R.id.tv_word);
			tv_word.setText(formatLabel(wordLists.get(position).title, wordLists.get(position).wordCount));

			return view;
		}

	}
	
}
