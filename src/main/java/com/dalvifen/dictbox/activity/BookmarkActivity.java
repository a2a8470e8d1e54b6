/*
 * Hosts a tabbed pager of word lists. Four fixed lists (history, bookmarks, notes, remembered)
 * come first, followed by the user's lists from WordListStore, and each page is shown by a
 * WordListFragment. A sort spinner in the action bar, a radio group and dialogs write the chosen
 * order into the app preferences, and every such change rebuilds the pager adapter from fresh list
 * info. The current tab is kept in currentPage and stored in preferences on page change and on
 * stop, so onCreate and reloadData can restore it. Menu actions share, review, add, copy and back
 * up lists; copying runs in CopyListTask with the event bus calls paired around it, and refresh
 * events are debounced through a handler.
 */
package com.dalvifen.dictbox.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.dropbox.core.android.Auth;
import com.dalvifen.dictbox.BannerAdActivity;
import com.dalvifen.dictbox.Config;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictBoxUtils;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.TtsHelper;
import com.dalvifen.dictbox.WordItem;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListStore;
import com.dalvifen.dictbox.adapter.SortOptionAdapter;
import com.dalvifen.dictbox.manager.DropboxConfig;
import com.dalvifen.dictbox.manager.NotificationScheduler;
import com.dalvifen.dictbox.model.DropboxClient;
import com.dalvifen.dictbox.model.KeyValue;
import com.dalvifen.dictbox.model.SearchQuery;
import com.dalvifen.dictbox.model.WordListItem;
import com.dalvifen.dictbox.wordlist.AddWordlistDialog;
import com.dalvifen.dictbox.wordlist.BackupDialog;
import com.dalvifen.dictbox.wordlist.NotificationDialog;
import com.dalvifen.dictbox.wordlist.SafeFragmentPagerAdapter;
import com.dalvifen.dictbox.wordlist.SortDialog;
import com.dalvifen.dictbox.wordlist.WordListDialog;
import com.dalvifen.dictbox.wordlist.WordListFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * Implements several listener interfaces so that the TTS engine, pager, spinner, radio group and
 * the backup, word list and add dialogs all call back into this one activity, which owns the
 * shared state below.
 */
public class BookmarkActivity extends BannerAdActivity  implements TextToSpeech.OnInitListener, ViewPager.OnPageChangeListener, AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener, BackupDialog.BackupListener, WordListDialog.WordListDialogListener, AddWordlistDialog.AddWordlistListener  {


	ViewPager viewPager;
	PagerSlidingTabStrip tabStrip;

	RadioGroup radioGroup;
	RadioButton radioByName;
	RadioButton radioByDate;
	RadioButton radioByCount;
	Spinner sortSpinner;
	SortOptionAdapter sortAdapter;

	/**
	 * Fragment that receives edit-mode changes; it is set by setEditController and may be null, in
	 * which case updateEditUi only retitles the menu item.
	 */
	WordListFragment editController;
	/**
	 * User list info from WordListStore, refreshed before each new WordListPagerAdapter, whose
	 * constructor appends it after the four fixed pages.
	 */
	List<WordListItem> wordLists;

	TtsHelper activityHelper;
	MenuItem editMenuItem;
	ProgressDialog progressDialog;
	BackupDialog backupDialog;
	/**
	 * The running copy task, kept so onDestroy can cancel it.
	 */
	AsyncTask copyTask;
	/**
	 * Target list and candidate words for CopyListTask; startCopy sets them before the task
	 * starts, and the background thread reads them.
	 */
	WordList copyTarget;
	List<WordItem> copyItems;
	/**
	 * Set when a backup was requested but Dropbox was not linked yet; onResume consumes it after
	 * the OAuth flow returns, either starting the backup or reporting failure.
	 */
	private boolean backupPending;

	/**
	 * Index of the visible tab; position 0 is always the fixed History page, which is the only one
	 * offering the count sort.
	 */
	int currentPage = 0;
	WordListPagerAdapter pagerAdapter;
	/**
	 * Edit mode; it is toggled from the menu and passed to the edit controller and to the fragment
	 * created for the current page.
	 */
	boolean editing = false;

	public void setEditController(WordListFragment controller) {
		editController = controller;
	}


	@Override
	public void onBackupToggled(boolean on) {

	}

	@Override
	public void onBackupNow() {
		// When already linked, the backup task starts at once. Otherwise OAuth is started and
		// backupPending lets onResume finish the request when the user comes back.
		if (DropboxConfig.getInstance().isLinked()) {
			DictBoxApp.getInstance().startDownloadTask(DropboxConfig.getInstance().getAppKey(), DropboxConfig.getInstance().getAppSecret());
			Toast.makeText(this, "Backup started in background", Toast.LENGTH_SHORT).show();
		} else {
			Auth.startOAuth2Authentication(this, DropboxConfig.getInstance().getAppKey());
			backupPending = true;
		}
	}

	/**
	 * Dismisses any earlier dialog first so only one BackupDialog is shown; its switch reflects
	 * whether Dropbox is linked at the moment of opening.
	 */
	private void showOldBackupDialog() {
		FragmentManager fm = getSupportFragmentManager();
		if (backupDialog != null) {
			backupDialog.dismiss();
			backupDialog = null;
		}

		backupDialog = new BackupDialog();
		backupDialog.backupOn = DropboxConfig.getInstance().isLinked();
		backupDialog.setListener(this);
		backupDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomFragmentDialog);
		backupDialog.show(fm, "BackupDialog");
	}

	@Override
	public void onRestore() {
		Intent intent = new Intent(this, DropboxListActivity.class);
		intent.putExtra("RESTORE_WORDLIST", true);
		startActivity(intent);
	}

	/**
	 * Returns the chosen list name to the caller in the result intent and stores the index under
	 * scrollIndexKey; a JSONException is only logged and the activity still finishes.
	 */
	public void finishWithWordList(String wordListName, int selectedIndex) {
		Intent intent = new Intent();
		intent.putExtra(Config.wordSelectedKey, wordListName);
		setResult(Activity.RESULT_OK, intent);
		try {
			DictBoxApp.getPreferences().put(Config.scrollIndexKey, selectedIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		finish();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (activityHelper != null) {
			activityHelper.onActivityResult(requestCode, resultCode, data, this, this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookmark);

		DictBoxApp.logEvent("bookmark_activity_create", 1.);


		try {
			// Restores the tab saved under wordListIndexKey; a missing key throws JSONException
			// and falls back to the first tab.
			currentPage = DictBoxApp.getPreferences().getInt(Config.wordListIndexKey);
		} catch (JSONException e) {
			e.printStackTrace();
			currentPage = 0;
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			View customNav = getLayoutInflater().inflate(R.layout.toolbar_spinner, null); // layout which contains spinner
			sortAdapter = new SortOptionAdapter();
			sortAdapter.clear();
			// Tab 0 gets a third count option, while other tabs get only date and word;
			// refreshSortOptions keeps this in step when the tab changes. The shown text is
			// localized, but the English value is what gets stored.
			if (currentPage > 0) {
				sortAdapter.add(new KeyValue(getString(R.string.by_date), "By Date"));
				sortAdapter.add(new KeyValue(getString(R.string.by_word), "By Word"));
			} else {
				sortAdapter.add(new KeyValue(getString(R.string.by_date), "By Date"));
				sortAdapter.add(new KeyValue(getString(R.string.by_word), "By Word"));
				sortAdapter.add(new KeyValue(getString(R.string.by_count), "By Count"));
			}

			sortSpinner = (Spinner) customNav.findViewById(R.id.toolbar_spinner);
			sortSpinner.setAdapter(sortAdapter);
			sortSpinner.setOnItemSelectedListener(this);
			actionBar.setCustomView(customNav, new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.WRAP_CONTENT));
		}

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		radioByName = (RadioButton) findViewById(R.id.radioByName);
		radioByCount = (RadioButton) findViewById(R.id.radioByCount);
		radioByDate = (RadioButton) findViewById(R.id.radioByDate);

		tabStrip = (PagerSlidingTabStrip)findViewById(R.id.tabs);
		tabStrip.setIndicatorColor(0xFF2196F3);
		viewPager = (ViewPager)findViewById(R.id.viewPager);

		// When the spinner exists, the pager is not built here; the spinner reports its selection
		// to onItemSelected, which builds it. Each stored order maps to its position, falling back
		// to 0 when that option is absent. For example, "By Count" with currentPage 3 finds only 2
		// options and selects "By Date".
		if (sortSpinner != null) {
			int optionCount = sortAdapter.getCount();
			if (getSortOrder().equals("By Date")) {
				if (optionCount > 0) {
					sortSpinner.setSelection(0);
				} else {
					sortSpinner.setSelection(0);
				}
			}
			if (getSortOrder().equals("By Word")) {
				if (optionCount > 1) {
					sortSpinner.setSelection(1);
				} else {
					sortSpinner.setSelection(0);
				}
			}
			if (getSortOrder().equals("By Count")) {
				if (optionCount > 2) {
					sortSpinner.setSelection(2);
				} else {
					sortSpinner.setSelection(0);
				}
			}

		} else {
			// Without an action bar there is no spinner to trigger onItemSelected, so the pager is
			// built directly.
			wordLists = WordListStore.getInstance().getWordInfos();
			pagerAdapter = new WordListPagerAdapter(getSupportFragmentManager());
			viewPager.setAdapter(pagerAdapter);
			tabStrip.setViewPager(viewPager);
			tabStrip.setOnPageChangeListener(this);
			viewPager.setCurrentItem(currentPage);
		}

		// A freshly created activity has no backup awaiting authorization.
		backupPending = false;
		activityHelper = new TtsHelper();
		activityHelper.initTts(true, this, this);
	}

	/**
	 * Rebuilds the pager; it is posted with a delay so bursts of refresh events collapse into one
	 * reload.
	 */
	private Runnable refreshRunnable = new Runnable() {
		public void run() {
			reloadData();
		}
	};

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(SearchQuery message) {
		// Offline play requests are spoken through the TTS helper when it exists.
		if (message.word.equals("TRY_PLAY_OFFLINE")) {
			if (activityHelper != null)
				activityHelper.speak(message.text, message.language, true);
		}
		if (message.word.equals(Config.notificationWordListChanged)) {
			// Cancels any pending reload and schedules a new one 3000 ms out, so five events
			// within one second cause a single reload about 3 s after the last.
			handler.removeCallbacks(
					refreshRunnable);
			handler.postDelayed(refreshRunnable, 3000);
		}

	}

	Handler handler = new Handler();

	/**
	 * Reads the order under the "SORTBY" key, defaulting to "By Date". On first use the default is
	 * put into the preferences object, with no savePreferences call here.
	 */
	public String getSortOrder() {
		String sortBy = "By Date";
		if (DictBoxApp.getPreferences().has(Config.sortByKey)) {
			sortBy = DictBoxApp.getPreferences().optString(Config.sortByKey);
		} else {
			try {
				DictBoxApp.getPreferences().put(Config.sortByKey, "By Date");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return sortBy;
	}

	// The "By Count" option is only offered on the first tab
	private void refreshSortOptions(boolean firstTab) {
		if (sortSpinner != null) {

			// The old position is reused where it still exists. Example: "By Word" at 1 on tab 0
			// stays at 1 on tab 2, while "By Count" at 2 drops to "By Date" at 0 because only two
			// options remain.
			int index = sortSpinner.getSelectedItemPosition();
			if (firstTab) {
				sortAdapter.clear();
				sortAdapter.add(new KeyValue(getString(R.string.by_date), "By Date"));
				sortAdapter.add(new KeyValue(getString(R.string.by_word), "By Word"));
				sortAdapter.add(new KeyValue(getString(R.string.by_count), "By Count"));
				sortAdapter.notifyDataSetChanged();
				if (sortAdapter.getCount() > index)
					sortSpinner.setSelection(index);
				else
					sortSpinner.setSelection(0);
			} else {
				sortAdapter.clear();
				sortAdapter.add(new KeyValue(getString(R.string.by_date), "By Date"));
				sortAdapter.add(new KeyValue(getString(R.string.by_word), "By Word"));
				sortAdapter.notifyDataSetChanged();
				int optionCount = sortAdapter.getCount();
				if (index == 2) {
					sortSpinner.setSelection(0);
				} else {
					if (optionCount > index)
						sortSpinner.setSelection(index);
					else
						sortSpinner.setSelection(0);
				}
			}
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		// The item's English value is stored under sortByKey and saved, while a null item only
		// rebuilds. Either way a new adapter is set from fresh list info so pages are created
		// again with the chosen order, and the current tab is restored.
		KeyValue item = (KeyValue) adapterView.getItemAtPosition(position);
		if (item == null) {

			if (viewPager != null) {
				wordLists = WordListStore.getInstance().getWordInfos();
				pagerAdapter = new WordListPagerAdapter(getSupportFragmentManager());
				viewPager.setAdapter(pagerAdapter);
				tabStrip.setViewPager(viewPager);
				tabStrip.setOnPageChangeListener(this);
				viewPager.setCurrentItem(currentPage);
			}
		} else {

			if (item.value.equals("By Date")) {
				try {
					DictBoxApp.getPreferences().put(Config.sortByKey, "By Date");
					DictBoxApp.savePreferences();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (item.value.equals("By Word")) {
				try {
					DictBoxApp.getPreferences().put(Config.sortByKey, "By Word");
					DictBoxApp.savePreferences();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (item.value.equals("By Count")) {
				try {
					DictBoxApp.getPreferences().put(Config.sortByKey, "By Count");
					DictBoxApp.savePreferences();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (viewPager != null) {
				wordLists = WordListStore.getInstance().getWordInfos();
				pagerAdapter = new WordListPagerAdapter(getSupportFragmentManager());
				viewPager.setAdapter(pagerAdapter);
				tabStrip.setViewPager(viewPager);
				tabStrip.setOnPageChangeListener(this);
				viewPager.setCurrentItem(currentPage);
			}
			Log.d("text", "on selected change :" + position);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_wordlist, menu);
		// Kept so updateEditUi can switch the title between edit and done; it stays null until the
		// menu is created.
		editMenuItem = menu.findItem(R.id.action_edit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();

			break;
		case R.id.action_edit:
			// Flips edit mode and pushes it to the menu title and the edit controller.
			editing = !editing;
			updateEditUi();
			break;
		case R.id.action_add:
			FragmentManager fm2 = getSupportFragmentManager();
			AddWordlistDialog addDialog = new AddWordlistDialog();
			addDialog.setMode(0);
			addDialog.setListener(this);
			addDialog.show(fm2, "WordListActionDialog");
			break;
		case R.id.action_share:
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			// Shares the visible list as plain text through the system chooser.
			shareIntent.putExtra(Intent.EXTRA_TEXT, buildShareText());
			shareIntent.setType("text/plain");
			startActivity(Intent.createChooser(shareIntent, "Send to"));
			break;
		case R.id.action_reviewWord:
			// The tab at currentPage picks the list; pages holds the four fixed lists first, so
			// position 1 is always "Bookmarks".
			WordListItem page = pagerAdapter.pages.get(currentPage);
			WordList wordList = null;
			if (page.type == 10) {
				wordList = WordListStore.getInstance().getOrCreateList(page.fileNameSave);
			} else {
				wordList = WordListStore.getInstance().getOrCreateList(page.fileNameSave);
			}

			// An empty list shows a dismissible alert instead of opening flash cards.
			if (wordList.getCount() > 0) {
				Intent intent = new Intent(this, FlashCardActivity.class);
				Bundle data = new Bundle();
				data.putString("wordlist", page.fileNameSave);
				data.putInt("wordlist_type", page.type);
				data.putString("HEADER_TITLE", page.title);
				// Only the fixed "Bookmarks" list is flagged for the flash-card screen.
				if(page.fileNameSave.equals("Bookmarks")){
					data.putBoolean("showBookMarkWordList", true);
				}else{
					data.putBoolean("showBookMarkWordList", false);
				}
				intent.putExtras(data);
				// The list's items are handed over through the app-wide itemCache rather than
				// through the intent extras.
				DictBoxApp.getInstance().itemCache = WordListStore.getInstance().loadListOrEmpty(page.fileNameSave);
				startActivity(intent);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.text_list_empty));
				builder.setCancelable(true);
				builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				builder.show();
			}
			break;
		case R.id.action_manage:
			Intent intent = new Intent(this, WordListOrderActivity.class);
			startActivity(intent);
			break;
		case R.id.action_sort:
			FragmentManager fm = getSupportFragmentManager();
			SortDialog sortDialog = new SortDialog();
			sortDialog.setListener(this);
			sortDialog.show(fm, "SortDialog");
			break;
		case R.id.action_setnotification:
			FragmentManager fm1 = getSupportFragmentManager();
			NotificationDialog notificationDialog = new NotificationDialog();
			notificationDialog.setListener(this);
			notificationDialog.setListener(new NotificationDialog.OnNotificationToggleListener() {
				@Override
				public void onNotificationToggled(boolean enabled) {
					NotificationScheduler.getInstance().updateAlarms(enabled);
				}
			});
			notificationDialog.show(fm1, "NotificationDialog");
			break;
		case R.id.action_backup:
			Intent backupIntent = new Intent(this, BackupSyncActivity.class);
			startActivity(backupIntent);
			break;
		case R.id.action_old_backup:
			showOldBackupDialog();
			break;
		default:
			// Unhandled ids go to the superclass, and its result is returned.
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}

	/**
	 * Opens the add dialog in mode 2, preloaded with the given words and focused on show, with
	 * this activity as its listener.
	 */
	public void showAddBookmarkDialog(List<WordItem> items) {
		FragmentManager fm = getSupportFragmentManager();
		AddWordlistDialog dialog = new AddWordlistDialog();
		dialog.setMode(2);
		dialog.setListener(this);
		dialog.setWords(items);
		dialog.setContext(this);
		dialog.setFocusOnShow(true);
		dialog.show(fm, "AddNewBookMarkDialog");
	}

	public void enableEditing()
	{
		editing = true;
		updateEditUi();
	}

	/**
	 * Either target may still be null; each one is updated only when set.
	 */
	private void updateEditUi()
	{
		if(editMenuItem != null)
		{
			if (editing)
				editMenuItem.setTitle(getString(R.string.action_done));
			else
				editMenuItem.setTitle(getString(R.string.action_edit));
		}

		if(editController!=null)
		{
			editController.setEditing(editing);
		}
	}

	public String buildShareText()
	{
		StringBuilder sb = new StringBuilder();
		// Each word of the visible list is followed by a newline, so an empty list yields an empty
		// string.
		String wordlist = pagerAdapter.pages.get(currentPage).fileNameSave;
		WordList wordList = WordListStore.getInstance().getOrCreateList(wordlist);
		for(int i=0; i < wordList.getCount(); i++)
		{
			sb.append(wordList.items.get(i).getWord() + "\n");
		}

		return sb.toString();
	}




	/**
	 * Always leaves edit mode first, and the pager is rebuilt only when getInfos is true. Because
	 * editing is already false, the new fragments start without the EDITING flag.
	 */
	public void setupViewPager(boolean getInfos) {
		if (viewPager != null) {
			editing = false;
			updateEditUi();
			if (getInfos) {
				wordLists = WordListStore.getInstance().getWordInfos();
				pagerAdapter = new WordListPagerAdapter(getSupportFragmentManager());
				viewPager.setAdapter(pagerAdapter);
				tabStrip.setViewPager(viewPager);
				tabStrip.setOnPageChangeListener(this);
				viewPager.setCurrentItem(currentPage);

			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A backup running in the background may have changed the lists, so they are reloaded on
		// return.
		if (DictBoxApp.getInstance().backupInProgress) {
			reloadData();
		}

		// After the Dropbox OAuth flow, the token is stored under "DROPBOX_TOKEN_V2", saved, and
		// used to initialise DropboxClient.
		if (Auth.getOAuth2Token() != null && Auth.getOAuth2Token().length() > 0) {
			String accessToken = Auth.getOAuth2Token();
			try {
				DictBoxApp.getPreferences().put("DROPBOX_TOKEN_V2", accessToken);
				DictBoxApp.savePreferences();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			DropboxClient.init(accessToken);

		}

		// A pending backup starts once linked. Otherwise the flag is cleared and, if a backup had
		// been pending, failure is reported, so the request is never retried on later resumes.
		if (backupPending && DropboxConfig.getInstance().isLinked()) {
			backupPending = false;
			DictBoxApp.getInstance().startDownloadTask(DropboxConfig.getInstance().getAppKey(), DropboxConfig.getInstance().getAppSecret());
		} else {
			if (backupPending) {
				Toast.makeText(this, "Backup failed", Toast.LENGTH_SHORT).show();
			}
			backupPending = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();


	}

	@Override
	protected void onDestroy() {
		// Closes the progress dialog, cancels a running copy and shuts down TTS before the
		// superclass call.
		dismissProgress();
		if (copyTask != null) {
			copyTask.cancel(true);
		}

		if (activityHelper != null) {
			activityHelper.shutdown();
		}
		super.onDestroy();
	}

	/**
	 * Rebuilds the pager and restores the tab saved under wordListIndexKey, which onPageSelected
	 * keeps current; any failure is only logged.
	 */
	public void reloadData() {
		try {
			wordLists = WordListStore.getInstance().getWordInfos();
			pagerAdapter = new WordListPagerAdapter(getSupportFragmentManager());
			viewPager.setAdapter(pagerAdapter);
			tabStrip.setViewPager(viewPager);
			tabStrip.setOnPageChangeListener(this);
			try {
				currentPage = DictBoxApp.getPreferences().getInt(Config.wordListIndexKey);
			} catch (JSONException e) {
				e.printStackTrace();
				currentPage = 0;
			}
			viewPager.setCurrentItem(currentPage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls unregister and then register on the default bus. onStart and the end of a copy use this method, while
	 * onStop and startCopy use unregisterEventBus.
	 */
	public void registerEventBus() {
		EventBus.getDefault().unregister(this);
		EventBus.getDefault().register(this);
	}

	public void unregisterEventBus() {
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		registerEventBus();
	}

	public void setCopyTask(AsyncTask copyTask) {
		this.copyTask = copyTask;
	}

	public void cancelCurrentTask() {
		if (copyTask != null) {
			copyTask.cancel(true);
		}
	}

	public void onTaskFinished() {
		copyTask = null;
	}

	/**
	 * onPreExecute and onPostExecute run on the main thread and handle the progress dialog, while
	 * doInBackground does the copy off it.
	 */
	class CopyListTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			showProgress(getString(R.string.text_copying));
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return copyWords(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			onCopyFinished(result);
		}

		protected Void copyWords(Void... params) {
			// Only words marked selected are added to copyTarget, inside one begin/end group, and
			// then the list is saved. If startCopy has not set both fields, nothing is copied.
			if (copyTarget != null && copyItems != null) {
				copyTarget.beginGroup();
				for (int i = 0; i < copyItems.size(); i++) {
					WordItem item = copyItems.get(i);
					if (item.isSelected()) {
						copyTarget.addWordRecorded(item.getWord(), true);
					}
				}
				copyTarget.endGroup();
				copyTarget.save(true);
			}
			return null;


		}

		protected void onCopyFinished(Void result) {
			super.onPostExecute(result);

			dismissProgress();

			// Jumps to the last tab and re-registers the bus calls paused by startCopy.
			reloadAfterCopy("", "");
			registerEventBus();
		}
	}


	@Override
	protected void onStop() {
		super.onStop();
		// Also cancels a queued refresh so it cannot run while stopped, and stores currentPage for
		// the next onCreate.
		unregisterEventBus();
		handler.removeCallbacks(refreshRunnable);

		try {
			DictBoxApp.getPreferences().put(Config.wordListIndexKey, currentPage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Rebuilds the pager and moves to the last (newly copied) list
	private void reloadAfterCopy(String copiedTitle, String copiedTitle2) {

		try {
			// Example: with three user lists the adapter holds 4 + 3 = 7 pages, so the pager and
			// currentPage move to index 6. Any exception here is swallowed.
			wordLists = WordListStore.getInstance().getWordInfos();

			for (WordListItem item : wordLists) {
				Log.d("text", "CopyNewListTask" + item.fileNameSave);
			}

			pagerAdapter = new WordListPagerAdapter(getSupportFragmentManager());
			viewPager.setAdapter(pagerAdapter);
			tabStrip.setViewPager(viewPager);
			tabStrip.setOnPageChangeListener(this);
			viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
			currentPage = viewPager.getAdapter().getCount() - 1;
		} catch (Exception e) {
		}
	}

	@Override
	public void onInit(int status) {
		if (activityHelper != null)
			activityHelper.onCheckResult(status);
	}

	@Override
	public void onPageSelected(int position) {
		// Sort options change only when crossing between tab 0 and another tab, since only tab 0
		// offers the count sort; moving from tab 2 to tab 5 leaves them alone.
		if (position == 0 && currentPage != 0) {
			refreshSortOptions(true);
		} else if (currentPage == 0 && position != 0) {
			refreshSortOptions(false);
		}
		// On an actual change, the stored scrollIndexKey is reset to 0. In edit mode the pager is
		// rebuilt, which also leaves edit mode.
		if (currentPage != position) {
			currentPage = position;
			try {
				DictBoxApp.getPreferences().put(Config.scrollIndexKey, 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (editing) {
				setupViewPager(true);
			}
		}
		// The tab is written on every selection so that reloadData and onCreate restore it.
		DictBoxApp.putPreference(Config.wordListIndexKey, Integer.valueOf(position));
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Page order is fixed: History, Bookmarks, Notes and Remembered at positions 0 to 3, then the
	 * user lists. Titles come from each item's title, and fragments look the list up by its name.
	 */
	public class WordListPagerAdapter extends SafeFragmentPagerAdapter {

		public List<WordListItem> pages = new ArrayList<WordListItem>();

		public WordListPagerAdapter(FragmentManager fm) {
			super(fm);

			pages.add(new WordListItem(getString(R.string.wordlist_history), "History", 4));
			pages.add(new WordListItem(getString(R.string.wordlist_bookmark), "Bookmarks", 1));
			pages.add(new WordListItem(getString(R.string.wordlist_notes), "Notes", 6));
			pages.add(new WordListItem(getString(R.string.wordlist_remember), "Remembered", 8));
			pages.addAll(wordLists);
		}

		@Override
		public int getCount () {
			return pages.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return pages.get(position).title;
		}

		// A page's fragment is kept under its list's name, so after lists are added, removed or
		// moved a tab never shows the fragment of the list that was there before.
		@Override
		public long getItemId(int position) {
			return pages.get(position).fileNameSave.hashCode();
		}

		@Override
		public Fragment getItem(int position) {
			WordListFragment fragment = new WordListFragment();
			// Each fragment gets this activity as its host and receives its list name and title as
			// arguments; EDITING is set only for the current tab while editing.
			fragment.host = BookmarkActivity.this;
			Bundle data = new Bundle();
			data.putString("wordlist", pages.get(position).fileNameSave);
			data.putString("HEADER_TITLE", pages.get(position).title);
			if(editing && position == currentPage)
				data.putBoolean("EDITING", true);
			fragment.setArguments(data);
			return fragment;
		}
	}

	@Override
	public void onAddList(String wordListName) {
		onAddListWithWords(wordListName, true, new ArrayList<WordItem>());
	}

	@Override
	public void onAddListWithWords(String newWordListName, boolean isCopy, List<WordItem> items) {
		// The name must pass isPlainWord and must not match an existing list. In copy mode a new
		// list is created, and it is filled in the background only when there are words to copy;
		// an empty new list is shown at once.
		if (DictBoxUtils.isPlainWord(newWordListName)) {
			WordList wordList = WordListStore.getInstance().findList(newWordListName);
			if (wordList != null) {
				Toast.makeText(this, "Can't create " + newWordListName + ". Please try another name.", Toast.LENGTH_SHORT).show();
			} else {
				if (isCopy) {
					wordList = WordListStore.getInstance().getOrCreateList(newWordListName);
					if (items.size() > 0) {
						startCopy(wordList, items);
					} else {
						reloadAfterCopy("", "");
					}
				}
			}
		} else {
			Toast.makeText(this, "Invalid name", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onRenameList(String name) {
	}

	@Override
	public void onDismissed(String name) {
	}

	@Override
	public void onWordListSelected(WordListItem item) {
		// Type 5 items are sort options; other items select a word list
		if (item.type == 5) {
			try {
				// The item's title is stored as the sort order, then the pager is rebuilt on the
				// same tab.
				DictBoxApp.getPreferences().put(Config.sortByKey, item.title);
				DictBoxApp.savePreferences();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			wordLists = WordListStore.getInstance().getWordInfos();
			pagerAdapter = new WordListPagerAdapter(getSupportFragmentManager());
			viewPager.setAdapter(pagerAdapter);
			tabStrip.setViewPager(viewPager);
			tabStrip.setOnPageChangeListener(this);
			viewPager.setCurrentItem(currentPage);
		} else {
			try {
				// Any other item stores its list name as the selected list.
				DictBoxApp.getPreferences().put(Config.wordListNotificationKey, item.fileNameSave);
				DictBoxApp.savePreferences();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			NotificationScheduler.getInstance().updateAlarms(true);
		}
	}

	public void showProgress(String message) {
		// Replaces any open dialog. Nothing new is shown while the activity is finishing, and the
		// user cannot cancel the dialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		if (!isFinishing()) {
			progressDialog = ProgressDialog.show(this, message, getString(R.string.text_please_wait));
			progressDialog.setCancelable(false);
		}
	}

	public void dismissProgress() {
		// Dismissed while finishing too, so onDestroy does not leave the dialog's window behind.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}


	private void startCopy(WordList wordList, List<WordItem> items) {
		// The fields are set before the task starts because the background thread reads them. The
		// task is kept in copyTask for cancellation, and the bus calls stay paused until
		// onCopyFinished.
		copyTarget = wordList;
		copyItems = items;
		unregisterEventBus();
		DictBoxUtils.executeParallel(copyTask = new CopyListTask(), new Void[0]);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each radio maps to the same stored values as the spinner. An unknown id leaves the
		// preference unchanged, but the pager is still rebuilt.
		switch (checkedId){
		case R.id.radioByDate: {
			try {
				DictBoxApp.getPreferences().put(Config.sortByKey, "By Date");
				DictBoxApp.savePreferences();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		case R.id.radioByName: {
			try {
				DictBoxApp.getPreferences().put(Config.sortByKey, "By Word");
				DictBoxApp.savePreferences();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		case R.id.radioByCount: {
			try {
				DictBoxApp.getPreferences().put(Config.sortByKey, "By Count");
				DictBoxApp.savePreferences();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		}

		if (viewPager != null) {
			wordLists = WordListStore.getInstance().getWordInfos();
			pagerAdapter = new WordListPagerAdapter(getSupportFragmentManager());
			viewPager.setAdapter(pagerAdapter);
			tabStrip.setViewPager(viewPager);
			tabStrip.setOnPageChangeListener(this);
			viewPager.setCurrentItem(currentPage);
		}

	}
}
