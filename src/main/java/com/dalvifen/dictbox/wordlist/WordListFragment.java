/*
 * Shows the words of one saved word list as a sorted list and lets the user open a word, play its
 * sound, or enter an edit mode to select words and copy or delete them. onCreate reads the list
 * name and edit flag from the arguments, and onCreateView calls loadWords, so the arguments must
 * be set before the view is built. Each rebuild clones the store's items, sorts them by the SORTBY
 * preference and wraps them in a WordAdapter. Copies and deletes run as AsyncTasks registered with
 * the hosting BookmarkActivity, which shows progress and is told when they finish. A speaker tap
 * marks its row and records a request id; the matching SearchQuery event from the EventBus clears
 * that mark.
 */
package com.dalvifen.dictbox.wordlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvifen.dictbox.Config;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictBoxUtils;
import com.dalvifen.dictbox.DictionaryManager;
import com.dalvifen.dictbox.DownloadManager;
import com.dalvifen.dictbox.ImageCache;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.SavedWord;
import com.dalvifen.dictbox.WordItem;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListCallback;
import com.dalvifen.dictbox.WordListStore;
import com.dalvifen.dictbox.activity.BookmarkActivity;
import com.dalvifen.dictbox.model.ByCountComparator;
import com.dalvifen.dictbox.model.ByDateComparator;
import com.dalvifen.dictbox.model.SearchQuery;
import com.dalvifen.dictbox.model.WordComparator;
import com.dalvifen.dictbox.model.WordListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * Acts as the list view's click and long-click listener, and as the dialog listener that receives
 * the target list chosen in the copy dialog.
 */
public class WordListFragment extends Fragment implements OnItemClickListener,OnItemLongClickListener, WordListDialog.WordListDialogListener {
	
	ListView listView;
	/**
	 * When true, rows show checkboxes and hide the speaker button, and the Select All action
	 * becomes visible.
	 */
	boolean editing = false;
	WordAdapter adapter;
	public BookmarkActivity host;
	/**
	 * Replaced in onCreate by the "wordlist" argument, which names the list read from and written
	 * to WordListStore.
	 */
	String listName = "History";
	/**
	 * Replaced in onCreate only when a HEADER_TITLE argument is present.
	 */
	String headerTitle = "Review words";
	TextView selectAllView;
	TextView copyView;
	TextView deleteView;
	/**
	 * Holds the first visible row read back from preferences in loadWords; getView keeps writing
	 * the current value.
	 */
	int scrollPosition;
	
	public  WordListFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated without attaching because the fragment manager attaches the
		// returned root.
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_wordlist,
				container, false);
		
		listView = (ListView) root.findViewById(R.id.listViewWords);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		
		
		
		// The Copy, Delete and Select All actions all start hidden; showActionViews and
		// updateCopyDeleteViews decide later which ones appear.
		copyView = (TextView) root.findViewById(R.id.tv_Copy);
		copyView.setVisibility(View.GONE);
		copyView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog gets this fragment as its listener, so the list picked there comes
				// back through onWordListSelected.
				FragmentManager fm = getActivity().getSupportFragmentManager();
				CopyToWordListDialog dialog = new CopyToWordListDialog();
				dialog.currentList = listName;
				dialog.setListener(WordListFragment.this);
		        dialog.show(fm, "CopyToWordListDialog");
				
				
			}

		});
		
		deleteView = (TextView) root.findViewById(R.id.tv_Delete);
		deleteView.setVisibility(View.GONE);
		deleteView.setOnClickListener(new OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				// Only the positive button deletes; the negative button just closes the dialog.
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        switch (which){
				        case DialogInterface.BUTTON_POSITIVE:
				        	deleteSelectedWords();
				            break;

				        case DialogInterface.BUTTON_NEGATIVE:
				            break;
				        }
				    }
				};

				new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.msg_confirm_delete_word)).setPositiveButton(getString(R.string.yes), listener)
				    .setNegativeButton(getString(R.string.no), listener).show();
				
			}
		});
		
		
		
		selectAllView = (TextView) root.findViewById(R.id.tv_SelectAll);
		selectAllView.setVisibility(View.GONE);
		selectAllView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks every row, then redraws so the checkboxes show it. Copy and Delete appear
				// only if at least one row exists; on an empty list they stay hidden.
				selectAll();
				adapter.notifyDataSetChanged();
				selectAllView.setVisibility(View.GONE);
				
				updateCopyDeleteViews(1);
				
			}
		});
		
		
		// The adapter is built first because showActionViews can clear the selection on its rows.
		loadWords(true);
		
		showActionViews(false);
		
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered in onStart and removed in onStop, so sound events reach this fragment only
		// while it is started.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Maps a request id from recordPosition to the row that asked for the sound. loadWords
	 * replaces the map, so requests made for an earlier adapter no longer match.
	 */
	Map pendingPositions;
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(SearchQuery query) {
		// The position is checked against the current count because the adapter may have been
		// rebuilt with fewer rows since the request started.
		if (pendingPositions != null && pendingPositions.containsKey(query.id)){
			int pos = (Integer)pendingPositions.get(query.id);
			if (adapter!=null && pos < adapter.getCount()){
				SavedWord savedWord = (SavedWord)adapter.getItem(pos);
				savedWord.marked = false;
				adapter.notifyDataSetChanged();
			}
		}
		
	}
	View.OnClickListener speakClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// getView sets each speaker button's tag to its row position.
			int pos = (Integer)v.getTag();
			
			if (pos < adapter.getCount()){
				SavedWord savedWord = (SavedWord)adapter.getItem(pos);
				// Marking the row makes getView swap the speaker for a progress bar until the
				// matching event clears the mark.
				savedWord.marked = true;
				adapter.notifyDataSetChanged();
				DownloadManager.getInstance().downloadSound(savedWord.getWord(),false,recordPosition(pos));
			}
			
		}
	};
	
	// Remembers which row started the request so the finished event can reset it
	private long recordPosition(int position){
		// The id is the current time in milliseconds, for example 1700000000000 mapped to row 4.
		// It is also passed to downloadSound so the finished event can be matched.
		long searchId = System.currentTimeMillis();
		pendingPositions.put(searchId, position);
		return searchId;
	}
	
	/**
	 * In edit mode only Select All is shown here; Copy and Delete appear through
	 * updateCopyDeleteViews once a row is selected. Outside edit mode every action is hidden.
	 */
	private void showActionViews(boolean clearSelection){
		if (editing){
			
			selectAllView.setVisibility(View.VISIBLE);
		}else {
			hideActionViews();
			if (clearSelection) clearSelection();
		}
	}
	private void loadWords(boolean clearSelection){
		Log.d("text", "WordListFragment:" + listName);
		// ArrayList.clone is a shallow copy. Sorting leaves the store's order alone, but the rows
		// are the same objects, so their selected and marked flags persist on the list.
		WordList wordlist = WordListStore.getInstance().getOrCreateList(listName);
		
		@SuppressWarnings("unchecked")
		ArrayList<WordItem> items = (ArrayList<WordItem>) ((ArrayList) wordlist.items).clone();
		// Date order is the default, and any SORTBY value other than "By Count" or "By Word" keeps
		// it.
		Comparator<WordItem> comparator = new ByDateComparator();
		if (getSortBy().equals("By Count")) comparator = new ByCountComparator();
		if (getSortBy().equals("By Word")) comparator = new WordComparator();
	    
	    Collections.sort(items, comparator);
	    
		adapter = new WordAdapter(getActivity(), R.layout.listview_item_word, items.toArray(new WordItem[0]));
		
		// Because the rows are shared with the stored list, old selection flags are still on them
		// and are cleared here when asked.
		if (clearSelection) clearSelection();
		
		// Marks are reset because the pending map is replaced next, so events for earlier requests
		// would never clear them.
		resetPlaying();
		
		pendingPositions = new HashMap<Long, Integer>();
		
		listView.setAdapter(adapter);
		try {
			// The index was stored by getView. A JSONException falls back to the top row.
			scrollPosition = DictBoxApp.getPreferences().getInt(Config.scrollIndexKey);
		} catch (JSONException e) {
			e.printStackTrace();
			scrollPosition = 0;
		}
		
		final int position = scrollPosition;
	    /** Getting the scroll Y position */
	    View view = listView.getChildAt(0);
	    final int top = (view == null) ? 0 : view.getTop();

	    /** Restoring the scroll position */
	    listView.postDelayed(new Runnable()
	    {
	        public void run()
	        {
	        	listView.setSelectionFromTop(position, top);
	        }
	    }, 300L);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// host is a public field set from outside and may still be null. The page that becomes
		// visible is made the host's edit controller.
		if (isVisibleToUser && host != null){
			host.setEditController(this);
		}
	}
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		
	}

	private void hideActionViews(){
		copyView.setVisibility(View.GONE);
		deleteView.setVisibility(View.GONE);
		selectAllView.setVisibility(View.GONE);
	}

	public String getSortBy() {
		// A stored value is returned as is. Otherwise "By Date" is stored as the default and
		// returned, even if storing it fails.
		if (DictBoxApp.getPreferences().has("SORTBY")) {
			return DictBoxApp.getPreferences().optString("SORTBY");
		}
		try {
			DictBoxApp.getPreferences().put("SORTBY", "By Date");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "By Date";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Requires an arguments bundle; getArguments returning null would throw here.
		listName = getArguments().getString("wordlist");
		
		if (getArguments().getString("HEADER_TITLE") != null) {
			headerTitle = getArguments().getString("HEADER_TITLE");
		}
		
		// Edit mode can start on when the creator passes EDITING as true.
		editing = getArguments().getBoolean("EDITING", false);
		
	}
	
	/**
	 * Removes one word from the current list, saves it, and rebuilds the adapter while keeping the
	 * first visible row.
	 */
	public void deleteWord(String word) {
		
		// The removal is written to the store right away. Unlike loadWords, this rebuild keeps the
		// selection and the pending sound map.
		WordList oldList = WordListStore.getInstance().getOrCreateList(listName);
		oldList.removeWordRecorded(word);
		WordListStore.getInstance().writeList(listName, oldList);
		
		@SuppressWarnings("unchecked")
		ArrayList<WordItem> items = (ArrayList<WordItem>) ((ArrayList) oldList.items).clone();
		Comparator<WordItem> comparator = new ByDateComparator();
		if (getSortBy().equals("By Count")) comparator = new ByCountComparator();
		if (getSortBy().equals("By Word")) comparator = new WordComparator();
	    
	    Collections.sort(items, comparator);
		
	    // The first visible row is read before setAdapter, because setting a new adapter resets
	    // the scroll.
	    int pos = listView.getFirstVisiblePosition();
		adapter = new WordAdapter(getActivity(), R.layout.listview_item_word,items.toArray(new WordItem[0]));
	    
	    
		listView.setAdapter(adapter);
		listView.setSelection(pos);
	}

	/**
	 * Changes only the flags; callers redraw if needed.
	 */
	private void clearSelection() {
		if (adapter!=null){
			for (int i=0;i<adapter.getCount();i++){
				WordItem item = adapter.getItem(i);
				item.setSelected(false);
			}
		}
	}
	/**
	 * The cast requires every row to be a SavedWord.
	 */
	private void resetPlaying() {
		if (adapter!=null){
			for (int i=0;i<adapter.getCount();i++){
				SavedWord item = (SavedWord)adapter.getItem(i);
				item.marked = false;
			}
		}
	}
	private void selectAll() {
		if (adapter!=null){
			for (int i=0;i<adapter.getCount();i++){
				WordItem item = adapter.getItem(i);
				item.setSelected(true);
			}
		}
	}
	/**
	 * location is only logged. The scan stops at the first selected row; for example, if only row
	 * 7 of 10 is selected, both actions show. If no row is selected they are hidden.
	 */
	private void updateCopyDeleteViews(int location){
		boolean hasSelectedWord = false;
		Log.d("text","showCopyTextView" + location);
		if (adapter!=null){
			for (int i=0;i<adapter.getCount();i++){
				WordItem item = adapter.getItem(i);
				if (item.isSelected()) {
					copyView.setVisibility(View.VISIBLE);
					deleteView.setVisibility(View.VISIBLE);
					hasSelectedWord = true;
					break;
				}
			}
		}
		if (!hasSelectedWord){
			copyView.setVisibility(View.GONE);
			deleteView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// A long press enters edit mode and clears any old selection first. The pressed row is
		// toggled last, so it becomes the only selected word.
		editing = true;
		showActionViews(true);
		adapter.notifyDataSetChanged();
		
		BookmarkActivity activity =  (BookmarkActivity)getActivity();
		activity.enableEditing();
		
		adapter.toggleSelection(position);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {

			// The host gets the word and the first visible row. Any exception, including one from
			// the cast to BookmarkActivity, is only printed.
			WordItem word = (WordItem)parent.getItemAtPosition(position);
			String wordText = word.getWord();
			BookmarkActivity activity =  (BookmarkActivity)getActivity();
			activity.finishWithWordList(wordText,listView.getFirstVisiblePosition());
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	private void copyWords(WordList otherList){
		// The host's current task is cancelled before the new one is registered, so the host holds
		// only one copy or delete task at a time.
		if (getActivity() != null){
			((BookmarkActivity)getActivity()).cancelCurrentTask();
			final CopyTask task = new CopyTask();
			((BookmarkActivity)getActivity()).setCopyTask(task);
			DictBoxUtils.executeParallel(task, otherList);
		}
	}
	
	/**
	 * Returns rows in adapter order, so the words come out in the current sort order.
	 */
	private List<WordItem> getSelectedWords(){
		List<WordItem> items = new ArrayList<WordItem>();
		for (int i=0;i<adapter.getCount();i++){
			WordItem item = adapter.getItem(i);
			if (item.isSelected()) {
				items.add(item);
			}
		}
		return items;
	}
	
	
	private void deleteSelectedWords(){
		if (getActivity() != null){
			((BookmarkActivity)getActivity()).cancelCurrentTask();
			
			final DeleteTask task = new DeleteTask();
			((BookmarkActivity)getActivity()).setCopyTask(task);
			DictBoxUtils.executeParallel(task);
		}
	}
	
	/**
	 * list is set in the background and read again in onDeleteFinished to rebuild the rows.
	 */
	class DeleteTask extends AsyncTask<String, Integer, String> {
		WordList list;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if (getActivity() != null){
				((BookmarkActivity)getActivity()).showProgress(getString(R.string.text_deleting));
			}
		}
		
		protected String deleteInBackground(String... params){
			list = WordListStore.getInstance().getOrCreateList(listName);
			
			// The removals happen between beginGroup and endGroup. The list is saved only once,
			// after the group closes.
			list.beginGroup();
			
			// The selection is read from the adapter's rows. A row removed here stays in the
			// adapter until onDeleteFinished rebuilds it.
			for (int i=0;i<adapter.getCount();i++){
				WordItem item = (WordItem)adapter.getItem(i);
				
				if (item.isSelected()) {
					list.removeWordNotifying(item.getWord(), true);
				}
			 
				
			}
			list.endGroup();
			list.save(true);
			return null;
		}

		@Override
		protected String doInBackground(String... params) {
			
			return deleteInBackground(params);
			
		}

		@Override
		protected void onPostExecute(String result) {
			onDeleteFinished(result);
		}
		
		/**
		 * Runs on the main thread. It closes the progress, rebuilds the adapter from the updated
		 * list at the same scroll row, leaves edit mode and tells the host the task ended.
		 */
		protected void onDeleteFinished(String result){
			super.onPostExecute(result);
			
			if (getActivity() != null){
				((BookmarkActivity)getActivity()).dismissProgress();
			}
			
			@SuppressWarnings("unchecked")
			ArrayList<WordItem> items = (ArrayList<WordItem>) ((ArrayList) list.items).clone();
			Comparator<WordItem> comparator = new ByDateComparator();
			if (getSortBy().equals("By Count")) comparator = new ByCountComparator();
			if (getSortBy().equals("By Word")) comparator = new WordComparator();
		    
		    Collections.sort(items, comparator);
		    
			
			int pos = listView.getFirstVisiblePosition();
			
			// Edit mode is turned off before the new adapter exists, so the rebuilt rows draw
			// without checkboxes.
			editing = false;

			
			
			if (getActivity() != null){
				try {
					adapter = new WordAdapter(getActivity(), R.layout.listview_item_word,items.toArray(new WordItem[0]));
				    
				    
					listView.setAdapter(adapter);
					listView.setSelection(pos);
					
					hideActionViews();
					
					((BookmarkActivity)getActivity()).setupViewPager(false);
					
				}catch(Exception ex){
					ex.printStackTrace();
				}
				((BookmarkActivity)getActivity()).onTaskFinished();
			}
		}
	}
	
	/**
	 * target is set in the background and its name is used in the toast afterwards.
	 */
	class CopyTask extends AsyncTask<WordList, Integer, Void> {
		WordList target;
		Activity activity;
		@Override
		protected void onPreExecute() {
			if (getActivity() != null){
				((BookmarkActivity)getActivity()).showProgress(getString(R.string.text_copying));
			}
			super.onPreExecute();
		}
		
		protected Void copyInBackground(WordList... params){
			target = params[0];

			target.beginGroup();
			for (int i=0;i<adapter.getCount();i++){
				WordItem item = (WordItem)adapter.getItem(i);
				if (item.isSelected()){
					// Words already in the target are skipped, so copying into a list that holds
					// every selected word adds nothing.
					if (!target.containsWord(item.getWord())){
						target.addWordRecorded(item.getWord(), true);
					}
				}
			}
			target.endGroup();
			target.save(true);
			return null;
		}
		@Override
		protected Void doInBackground(WordList... params) {
			
			return copyInBackground(params);
			
		}

		@Override
		protected void onPostExecute(Void result) {
			onCopyFinished(result);
		}
		
		/**
		 * The progress is closed and the task reported finished only while the fragment still has
		 * an activity.
		 */
		protected void onCopyFinished(Void result){
			super.onPostExecute(result);
			
			if (getActivity() != null){
				((BookmarkActivity)getActivity()).dismissProgress();
				Toast.makeText(getActivity(), "Copied words to " + target.name, Toast.LENGTH_SHORT).show();
			}
			activity= null;
			if (getActivity() != null){
				((BookmarkActivity)getActivity()).onTaskFinished();
			}
		}
	}
	
	@Override
	public void onDismissed(String name) {
		
	}

	@Override
	public void onWordListSelected(WordListItem item) {
		// The type codes are the values WordListItem uses: 1, 4 and 8 are the fixed bookmarks,
		// history and remembered lists, 2 is a named list, and 9 hands the selected words to the
		// host; other types do nothing.
		switch (item.type){
		case 1:
			copyWords(WordListStore.getInstance().bookmarks);
			break;
			
		case 4:
			copyWords(WordListStore.getInstance().history);
			break;
			
		case 8:
			copyWords(WordListStore.getInstance().remembered);
			break;
			
		case 2:
			copyWords(WordListStore.getInstance().getOrCreateList(item.fileNameSave));
			break;
			
		case 9:
			((BookmarkActivity)getActivity()).showAddBookmarkDialog(this.getSelectedWords());
			break;
		}
	}
	/**
	 * Called from outside to switch modes. Leaving edit mode also clears the selection, and the
	 * redraw shows or hides the checkboxes.
	 */
	public void setEditing(boolean editing) {
		this.editing = editing;
		showActionViews(true);
		adapter.notifyDataSetChanged();
		
	}
	/**
	 * Also serves as the callback for async dictionary lookups. Rows index directly into words,
	 * which is the same array passed to the ArrayAdapter.
	 */
	private class WordAdapter extends ArrayAdapter<WordItem> implements WordListCallback{

		public WordItem[] words = null;
		String sortOrder = "";
		int layoutRes;
		Context context;

		

		public WordAdapter(Context context, int layoutResourceId, WordItem[] objects) {
			
			super(context, layoutResourceId, objects);
			this.words = objects;
			this.layoutRes = layoutResourceId;
			this.context = context;
			// The sort order is read once, so a preference change shows only after a new adapter
			// is built.
			this.sortOrder = getSortBy();
		}
		
		/**
		 * The selection flag flips, and Copy and Delete are re-evaluated against all rows.
		 */
		public void toggleSelection(int position) {
			
			WordItem item = words[position];
			if (item.isSelected()){
				item.setSelected(false);
			}else {
				item.setSelected(true);
			}
			updateCopyDeleteViews(2);
		}
		
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// A recycled row view is reused, so every child view below must be reset for the new
			// word.
			if(convertView==null) {
				convertView = ((Activity)context).getLayoutInflater().inflate(layoutRes, parent, false);
			}
			 
			final WordItem word = words[position];
			final String wordText = word.getWord();
			final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBoxSelection);
			// The old listener is removed before setChecked, so a recycled row does not write this
			// checked state onto the word it showed before.
			checkBox.setOnCheckedChangeListener(null);
			if (word.isSelected()){
				checkBox.setChecked(true);
			}else { 
				checkBox.setChecked(false);
			}
			
			checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean selected) {
					word.setSelected(selected);
					updateCopyDeleteViews(3);
					
				}
				
			});
			
			if (editing){
				checkBox.setVisibility(View.VISIBLE);
			}else {
				checkBox.setVisibility(View.GONE);
			}
			
			TextView tvWord = (TextView) convertView.findViewById(R.id.textView);
			tvWord.setText(wordText);
			
			// The count suffix appears only in count order and only above 1; for example, a count
			// of 3 shows "apple (3)".
			if (sortOrder.equals("By Count")){
				if (word.getCount() > 1){
					tvWord.setText(wordText+ " (" + word.getCount() + ")"); 
				}
			}
			
			tvWord.setTypeface(tvWord.getTypeface(), Typeface.BOLD);
			tvWord.setTag(wordText);
			
			TextView tvWordSub = (TextView) convertView.findViewById(R.id.textViewSub);
			tvWordSub.setVisibility(View.GONE);
			
			// A stored meaning is shown with <br/> turned into line breaks. Otherwise, on API 11
			// and up, the cached definition is shown or a lookup is scheduled.
			if (!word.getMeaning().equals("")){
				tvWordSub.setVisibility(View.VISIBLE);
				tvWordSub.setText(word.getMeaning().replace("<br/>", "\n"));
			}else if (Build.VERSION.SDK_INT >= 11){
				if (DictionaryManager.getInstance().isCached(wordText)){
					tvWordSub.setVisibility(View.VISIBLE);
					tvWordSub.setText(DictionaryManager.getInstance().getCached(wordText));
				}else {
					tvWordSub.setText("");
					// After 300 ms the lookup runs only if the row is still on screen, so rows
					// scrolled past quickly do not start lookups. The result comes back through
					// onWordAction.
					new Handler().postDelayed(new Runnable(){

						@Override
						public void run() {
							if (position >= listView.getFirstVisiblePosition() && position <= listView.getLastVisiblePosition()){
								DictionaryManager.getInstance().lookupAsync(wordText,WordAdapter.this);
							}
						}
						
					}, 300);
				}
			}
			
			 ImageView imageView = (ImageView) convertView.findViewById(R.id.imageViewWord);
			 DictionaryManager.getInstance().getDefaultDict();
			 
		
			 // The image shows only when a cached file exists for the word; the file is decoded
			 // each time the row is drawn.
			 String imgpath = ImageCache.getImagePath(wordText);
			 File imgFile = new  File(imgpath);
				if (imgFile.exists()){
				    Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

				    imageView.setImageBitmap(bitmap);
				    imageView.setVisibility(View.VISIBLE);
				 }else {
					 imageView.setVisibility(View.GONE);
				 }
			
			ImageButton deleteButton = (ImageButton) convertView.findViewById(R.id.buttonDelete);
			
			if (editing){
			}
			// The per-row delete button is hidden in every mode, so its handler below runs only if
			// the button is shown elsewhere.
			deleteButton.setVisibility(View.GONE);
			
			ImageButton buttonSpeaker = (ImageButton) convertView.findViewById(R.id.buttonSpeaker);
			
			buttonSpeaker.setVisibility(editing?View.GONE:View.VISIBLE);
			

			ProgressBar soundProgressBar = (ProgressBar) convertView.findViewById(R.id.soundProgressBar);
			
			// A loading sound replaces the speaker with a progress bar; in edit mode the speaker
			// stays hidden when nothing is loading.
			if (word.isMarked()){
				buttonSpeaker.setVisibility(View.GONE);
				soundProgressBar.setVisibility(View.VISIBLE);
			}else {
				buttonSpeaker.setVisibility(editing?View.GONE:View.VISIBLE);
				soundProgressBar.setVisibility(View.GONE);
			}
			
			// The tag lets the shared speakClickListener find which row was tapped.
			buttonSpeaker.setTag(position);
			
			deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					        switch (which){
					        case DialogInterface.BUTTON_POSITIVE:
					        	deleteWord(wordText);
					        	updateCopyDeleteViews(4);
					            break;

					        case DialogInterface.BUTTON_NEGATIVE:
					            //No button clicked
					            break;
					        }
					    }
					};

					new AlertDialog.Builder(getActivity()).setMessage("This action can't be undone. Are you sure to delete '"+ wordText +"'?").setPositiveButton("Yes", listener)
					    .setNegativeButton("No", listener).show();
					
					
					
					
				}
			});
			
			buttonSpeaker.setOnClickListener(speakClickListener);
			
			// Focusable buttons inside a row would keep the ListView from receiving item clicks,
			// so both are made non-focusable.
			deleteButton.setFocusable(false);
			buttonSpeaker.setFocusable(false);
			
			try {
				// Each row draw saves the first visible position, and loadWords reads it back as
				// the scroll index.
				DictBoxApp.getPreferences().put(Config.scrollIndexKey, listView.getFirstVisiblePosition());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return convertView;
		
		}

		@Override
		public void onWordAction(String word) {
			// Only on-screen rows are checked. The child index is the position minus the first
			// visible one; for example, with first row 10 and a match at 12, child 2 is rebound in
			// place. Only the first match is redrawn.
			int firstPosition = listView.getFirstVisiblePosition();
			for (int i=firstPosition;i<=listView.getLastVisiblePosition();i++){
				if (i < 0 || i >= this.words.length) continue;
				if (this.words[i].getWord().equals(word)){
					View rowView = listView.getChildAt(i - firstPosition);
					listView.getAdapter().getView(i, rowView, listView);
					break;
				}
			}
		}
		
	}
}
