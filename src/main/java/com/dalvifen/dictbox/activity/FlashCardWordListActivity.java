/*
 * Shows the entries of one word list so the user can pick a flash card to jump to, and hands the
 * picked row back to the calling screen as its result. The list name, its type and the row to
 * scroll to arrive as intent extras.
 */
package com.dalvifen.dictbox.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvifen.dictbox.BannerAdActivity;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.adapter.FlashCardWordListAdapter;

public class FlashCardWordListActivity extends BannerAdActivity implements AdapterView.OnItemClickListener  {

	int scrollPosition = 0;
	String wordList;
	int wordListType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_lists);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// wordlist_type falls back to 4 when absent; without any extras the list name stays null
		// and the adapter is shown without loading a list.
		if (getIntent().getExtras() != null) {
			scrollPosition = getIntent().getExtras().getInt("SCROLLTOPOSITION");
			wordList = getIntent().getExtras().getString("wordlist");
			wordListType = getIntent().getExtras().getInt("wordlist_type", 4);
		}
		final ListView listView = (ListView) findViewById(R.id.listWords);
		listView.setOnItemClickListener(this);

		FlashCardWordListAdapter wordListAdapter = new FlashCardWordListAdapter();
		if(wordList != null) {
			wordListAdapter.load(wordList, wordListType);
		}
		setTitle(wordListAdapter.getTitle());
		wordListAdapter.selectedPosition = scrollPosition;
		listView.setAdapter(wordListAdapter);
		wordListAdapter.notifyDataSetChanged();
		
		// Posted so the selection runs after the ListView has taken the adapter and laid itself
		// out.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(scrollPosition);
			}
		});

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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The caller reads FLASHCARDINDEX from this RESULT_OK intent; the value is the row index
		// in the adapter, 0 for the first row.
		Intent intent = new Intent();
		intent.putExtra("FLASHCARDINDEX", position);
		setResult(RESULT_OK, intent);
		finish();
		
	}

	
}
