/*
 * Shows one stored word list as a date-sorted list, where a tap hands the entry back to the
 * hosting BookmarkTranslatorActivity and a long press starts an editing mode with per-row
 * checkboxes. Each load or delete clones the store's item list, sorts the copy with
 * ByDateComparator and builds a new WordAdapter over an array of it. Selection is kept as a flag
 * on the WordItem objects themselves, so clearSelection, selectAll, updateActionButtons,
 * copySelectedTo and deleteSelected all walk the adapter's array to read or change it. When any
 * item is selected, the Copy and Delete toolbar buttons show. Copy opens a list-picker dialog
 * whose choice returns through onWordListSelected, and Delete removes the selected items, writes
 * the store and rebuilds the list. onCreate must run with arguments before onCreateView, because
 * the list name and the editing flag come from them.
 */
package com.dalvifen.dictbox.wordlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvifen.dictbox.Config;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.WordItem;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListStore;
import com.dalvifen.dictbox.activity.BookmarkTranslatorActivity;
import com.dalvifen.dictbox.model.ByDateComparator;
import com.dalvifen.dictbox.model.WordListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class TranslatorWordListFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, WordListDialog.WordListDialogListener {
	/**
	 * Default name only; onCreate replaces it with the "wordlist" argument, which can be null if
	 * that key is absent.
	 */
	String wordListName  = "History";
	String headerTitle = "Review words";
	WordAdapter adapter	 ;
	/**
	 * Controls whether each row shows its checkbox and delete button; it is read on every getView,
	 * so a change shows only after the adapter is notified or rebuilt.
	 */
	boolean editing = false;
	TextView copyButton;
    TextView deleteButton;
    TextView selectAllButton;
	ListView listView ;

	/**
	 * Assigned from outside; setUserVisibleHint uses it only when it is non-null.
	 */
	public BookmarkTranslatorActivity activity;
    /**
     * When true, updateActionButtons keeps the copy button hidden even while items are selected.
     */
    boolean hideCopy = false;

    /**
     * The first visible row saved in preferences, loaded in loadWords and applied once the list
     * has its adapter.
     */
    int scrollPosition;
    public void setHideCopy(boolean hide){
        hideCopy = hide;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_wordlist, container, false);
        listView = (ListView) rootView.findViewById(R.id.listViewWords);

        // set up listView
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);


        //set up toolbar buttons
        this.copyButton = (TextView) rootView.findViewById(R.id.tv_Copy);
        // All toolbar buttons start hidden; updateActionButtons or updateSelectionUi reveals them.
        copyButton.setVisibility(View.GONE);
        copyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                CopyToTranslatorWordListDialog copyToWordListDialog = new CopyToTranslatorWordListDialog();
                copyToWordListDialog.currentList = wordListName;
                // The dialog reports the chosen target list back through onWordListSelected on
                // this fragment.
                copyToWordListDialog.setListener(TranslatorWordListFragment.this);
                copyToWordListDialog.show(fm,
                        "CopyToWordListTranslatorDialog");
            }
        });

        this.deleteButton = (TextView) rootView.findViewById(R.id.tv_Delete);
        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                deleteSelected();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                // Only the positive button runs deleteSelected; the negative button just closes
                // the dialog.
                new AlertDialog.Builder(getActivity())
                        .setMessage(
                                getString(R.string.msg_confirm_delete_word)).
                        setPositiveButton(getString(R.string.yes), listener)
                        .setNegativeButton(getString(R.string.no), listener).show();
            }
        });

        this.selectAllButton = (TextView) rootView.findViewById(R.id.tv_SelectAll);
        selectAllButton.setVisibility(View.GONE);
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Every item's flag is set first, then notifyDataSetChanged redraws the checkboxes
                // as checked. With at least one item, updateActionButtons then reveals Copy and
                // Delete.
                selectAll();
                adapter.notifyDataSetChanged();
                selectAllButton.setVisibility(View.GONE);
                updateActionButtons();

            }
        });

        // Loads without clearing the flags, and with editing off updateSelectionUi(false) only
        // hides the toolbar.
        loadWords(false);
        updateSelectionUi(false);
		return rootView;
	}

    /**
     * With editing on, only "select all" is revealed. Otherwise the toolbar is hidden, and the
     * shared selection flags are reset only when asked.
     */
    private void updateSelectionUi(boolean bClearSelection){
        // in editing mode offer "select all", otherwise hide the toolbar actions
        if (editing){
            selectAllButton.setVisibility(View.VISIBLE);
        }else {
            hideActionButtons();
            if (bClearSelection)
                clearSelection();
        }

    }

	private void loadWords(boolean bClearSelection) {
	    WordList thisList = WordListStore.getInstance().getOrCreateList(this.wordListName);

        // ArrayList.clone is a shallow copy, so sorting leaves the store's order alone while the
        // rows still share the store's WordItem objects and their selection flags.
        List<WordItem> sortedWords = (List<WordItem>) ((ArrayList) thisList.items).clone();
        Collections.sort(sortedWords, new ByDateComparator());
        adapter = new WordAdapter(this.getActivity(),
                R.layout.listview_item_history_translator,
                sortedWords.toArray(new WordItem[sortedWords.size()]));
        if (bClearSelection)
            clearSelection();

        this.listView.setAdapter(adapter);

        // Falls back to the top row (0) when no index has been saved.
        this.scrollPosition =DictBoxApp.getPreferences().optInt(
                Config.scrollIndexKey, 0);

        // A zero delay still queues the scroll on the view's message queue, so it runs after this
        // call returns and the new adapter is in place.
        this.listView.postDelayed(new Runnable() {   
            public void run() {     
                listView.setSelectionFromTop(scrollPosition, 0);  
            }  
        }, 0);
    }
	
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser)
		{
            // Registers this page as the activity's current fragment each time it becomes visible.
            if (this.activity != null)
                activity.setCurrentFragment(this);

		}
	}

    /**
     * Removes the word matching all three keys, saves the list, and rebuilds the adapter keeping
     * the first visible position.
     */
    public void deleteWord(String word, String sourceLang, String destLang) {
        WordList foundList = WordListStore.getInstance().getOrCreateList(wordListName);

        foundList.removeWordWithKeys(word, sourceLang, destLang);
        //update store
        WordListStore.getInstance().writeList(wordListName, foundList);


        List<WordItem> sortedWords = (List<WordItem>) ((ArrayList) foundList.items).clone();
        Collections.sort(sortedWords, new ByDateComparator());
        // The position is read before swapping adapters, because setting a new adapter resets the
        // list's position.
        int position = listView.getFirstVisiblePosition();
        adapter = new WordAdapter(this.getActivity(),
                R.layout.listview_item_history_translator,
                sortedWords.toArray(new WordItem[sortedWords.size()]));

        listView.setAdapter(adapter);
        listView.setSelection(position);
    }

    private void hideActionButtons() {
        copyButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);
    }

    /**
     * getArguments() must be non-null here. HEADER_TITLE replaces the default title only when
     * present, and EDITING defaults to false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.wordListName = getArguments().getString(
                "wordlist");
        if (getArguments().getString("HEADER_TITLE") != null)
        {
            this.headerTitle = getArguments().getString(
                    "HEADER_TITLE");
        }
        this.editing = getArguments().getBoolean(
                "EDITING", false);


    }

    /**
     * Does nothing before an adapter exists. Because rows share WordItems with the store, this
     * also resets flags on the stored objects.
     */
    private void clearSelection() {
        if (adapter == null)
            return;

        for (int position = 0 ; position < adapter.getCount() ; position++) {
            WordItem item = adapter.getWordAt(position);
            item.setSelected(false);
        }
    }


    private void selectAll() {
        if (adapter == null)
            return;

        for (int position = 0 ; position < adapter.getCount() ; position++) {
            WordItem item = adapter.getWordAt(position);
            item.setSelected(true);
        }
    }

    /**
     * Reveals Copy and Delete on the first selected item it finds and stops scanning; if none is
     * selected, or there is no adapter, both stay hidden.
     */
    private void updateActionButtons() {
        //check count
        boolean shouldShowActionButtons = false;
        if (adapter != null) {
            for (int position = 0 ; position < adapter.getCount() ; position++) {
                WordItem item = adapter.getWordAt(position);
                if (item.isSelected()){
                    copyButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                    shouldShowActionButtons = true;
                    break;
                }
            }
        }

        if (!shouldShowActionButtons){
            copyButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }

        if (hideCopy)
            copyButton.setVisibility(View.GONE);
    }


	/**
	 * Raw ArrayAdapter over a fixed array; it keeps its own reference to the array so rows can be
	 * fetched by index as WordItem.
	 */
	private class WordAdapter extends ArrayAdapter {
		WordItem[] items = null;
		int layoutId ;
		Context context;
		
		@Override
	     public Object getItem(int position) {
	        // Returns the typed WordItem, which onItemClick relies on when it casts
	        // getItemAtPosition.
	        return getWordAt(position);
	    }	
		
		public WordAdapter(Context context, int layoutId, WordItem[] items) {
			super(context, layoutId, items);
			this.items = items;
			this.layoutId = layoutId;
			this.context = context;
		}

		/**
		 * Flips one item's flag and refreshes the toolbar; it does not notify the adapter, so the
		 * caller decides when rows are redrawn.
		 */
		public void toggleSelection(int position) {
			WordItem item = items[position];
			if (item.isSelected()){
				item.setSelected(false);
			}else{
				item.setSelected(true);
			}
            updateActionButtons();
		}

		public WordItem getWordAt(int position) {

			return items[position];
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;
			
			
			// A recycled row is reused as is; every view below is rebound, since it may still hold
			// another item's state.
			if(row == null){
				LayoutInflater inflater = ((Activity)context).getLayoutInflater();
				row = inflater.inflate(layoutId, parent, false);
			}
			
			final WordItem item = items[position];
			final String word = item.getWord();

            CheckBox checkBoxSelection = (CheckBox) row.findViewById(R.id.checkBoxSelection);
            // The listener is replaced before setChecked, so a recycled row's old listener cannot
            // write this item's state onto a previously bound item. The new one fires only if the
            // state changes, and then writes back the same value.
            checkBoxSelection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					item.setSelected(isChecked);
                    updateActionButtons();
				}
			});

			if (item.isSelected())
				checkBoxSelection.setChecked(true);
			else
				checkBoxSelection.setChecked(false);
			if (editing)
				checkBoxSelection.setVisibility(View.VISIBLE);
			else
				checkBoxSelection.setVisibility(View.GONE);
			
			TextView txtTitle = (TextView)row.findViewById(R.id.textView);
			txtTitle.setText(word);
			txtTitle.setTag(word);
			TextView txtSub = (TextView)row.findViewById(R.id.textViewSub);
			txtSub.setVisibility(View.GONE);
			// getNotes() must not return null here; an empty note keeps the subtitle hidden, and
			// stored line-break tags become newlines.
			if (item.getNotes().equals("")== false){
				txtSub.setVisibility(View.VISIBLE);
				txtSub.setText(item.getNotes().replace("<br/>", "\n"));
			}
			ImageButton buttonDelete = (ImageButton) row.findViewById(R.id.buttonDelete);
			// The per-row delete button exists only in editing mode.
			buttonDelete.setVisibility(editing?View.VISIBLE:View.GONE);
			ImageView buttonBookmark = (ImageView) row.findViewById(R.id.buttonBookMark);
			buttonBookmark.setVisibility(View.VISIBLE);

			buttonDelete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        switch (which){
	                        case DialogInterface.BUTTON_POSITIVE:
	                        	// Removes by word, source and destination language, rebuilds the
	                        	// list, then re-evaluates the toolbar against the new adapter.
	                        	deleteWord(item.getWord(), item.getSourceLang(), item.getDestLang());
                                updateActionButtons();
	            		        break;

	                        case DialogInterface.BUTTON_NEGATIVE:
	                            //No button clicked
	                            break;
	                        }
	                    }
	                };
	                new AlertDialog.Builder(getActivity())
	                    .setMessage(
	                    "This action can't be undone. Are you sure to delete '" +word+
	                    "'?").setPositiveButton("Yes",listener)
	                    .setNegativeButton("No",listener).show();

				}
			});
			
			
			// Non-focusable children let the row itself keep receiving list item clicks.
			buttonDelete.setFocusable(false);
			buttonBookmark.setFocusable(false);

            try {
                // Every row bind saves the current first visible position, which loadWords later
                // restores; a failed put is only printed.
                DictBoxApp.getPreferences().put(Config.scrollIndexKey,listView.getFirstVisiblePosition());
            } catch (JSONException e) {
                e.printStackTrace();
            }

			return row;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
        WordItem item = (WordItem)parent.getItemAtPosition(position);
        BookmarkTranslatorActivity selectableWordListActivity = (BookmarkTranslatorActivity) getActivity();
        // The host must be a BookmarkTranslatorActivity. It receives the word, meaning, both
        // languages and the current first visible row.
        selectableWordListActivity.returnResult(item.getWord(), item.getMeaning(), item.getSourceLang(), item.getDestLang(), this.listView.getFirstVisiblePosition() );
	}


	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning true consumes the long press, so no item click follows it.
		editing = true;
		// Any selection left from an earlier editing session is cleared first (with editing on,
		// updateSelectionUi does not clear it).
		clearSelection();
		updateSelectionUi(true);
		// Redraws the rows so the checkboxes appear, before the pressed row is selected below.
		adapter.notifyDataSetChanged();

		BookmarkTranslatorActivity selectableWordListActivity = (BookmarkTranslatorActivity) getActivity();
		selectableWordListActivity.enterEditMode();

		adapter.toggleSelection(position);
		return true;
	}

	@Override
	public void onWordListSelected(
			WordListItem selectedItem) {
        // Types 1 and 4 are handled the same way. Any other type copies nothing but still shows
        // the toast and ends editing.
        switch (selectedItem.type){
            case 1:
                WordList bookmarkList = WordListStore.getInstance().getOrCreateList(selectedItem.fileNameSave);

                copySelectedTo(bookmarkList);

                //update store
                WordListStore.getInstance().writeList(selectedItem.fileNameSave,bookmarkList);
                break;
            case 4:
                WordList historyList = WordListStore.getInstance().getOrCreateList(selectedItem.fileNameSave);

                copySelectedTo(historyList);

                //update store
                WordListStore.getInstance().writeList(selectedItem.fileNameSave,historyList);
                break;
        }
        Toast.makeText(getActivity(), "Just copied words to " + selectedItem.title, Toast.LENGTH_SHORT).show();
        BookmarkTranslatorActivity selectableWordListActivity = (BookmarkTranslatorActivity) getActivity();
        selectableWordListActivity.endEditing(true);
	}

    private void copySelectedTo(WordList targetList) {
        //Copy selected items to list
        for (int i = 0 ; i < adapter.getCount() ; i++) {
            WordItem item = adapter.getWordAt(i);
            if (item.isSelected()) {
                // Words already present under the same three keys are skipped, so repeated copies
                // add no duplicates.
                if (targetList.hasWord(item.getWord(), item.getSourceLang(), item.getDestLang()) == false) {
                    targetList.updateWord(item.getWord(), item.getMeaning(), item.getNotes(), item.getSourceLang(), item.getDestLang(), false, false);
                }

            }
        }
    }

    /**
     * Removes from the store's list while looping over the adapter's own array, so the removals do
     * not shift the indexes being scanned.
     */
    private void deleteSelected() {
        //delete selected items from list
        WordList foundList = WordListStore.getInstance().getOrCreateList(wordListName);
        for (int i = 0 ; i < adapter.getCount() ; i++) {
            WordItem item = adapter.getWordAt(i);
            if (item.isSelected()) {
                foundList.removeWordWithKeys(item.getWord(), item.getSourceLang(), item.getDestLang());
            }
        }
        //update store
        WordListStore.getInstance().writeList(wordListName,foundList);

        // clear UI
        List<WordItem> sortedWords = (List<WordItem>) ((ArrayList) foundList.items).clone();
        Collections.sort(sortedWords, new ByDateComparator());
        int position = listView.getFirstVisiblePosition();
        // Editing is turned off before the new adapter is built, so the rebuilt rows draw without
        // checkboxes.
        editing = false;
        adapter = new WordAdapter(this.getActivity(),
                R.layout.listview_item_history_translator,
                sortedWords.toArray(new WordItem[sortedWords.size()]));
        listView.setAdapter(adapter);
        listView.setSelection(position);
        hideActionButtons();
        BookmarkTranslatorActivity selectableWordListActivity = (BookmarkTranslatorActivity) getActivity();
        selectableWordListActivity.endEditing(false);
    }

    @Override
    public void onDismissed(String wordListName) {
        // No op
    }

    /**
     * Requires onCreateView to have built the adapter. Turning editing off also clears every
     * selection flag.
     */
    public void setEditing(boolean isEditing) {
        editing = isEditing;
        updateSelectionUi(true);
        adapter.notifyDataSetChanged();
    }
}
