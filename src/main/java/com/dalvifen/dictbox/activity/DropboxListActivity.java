/*
 * Lists files from a fixed Dropbox folder and either imports one as a word list or restores a
 * backup of many lists. The RESTORE_WORDLIST intent extra picks the mode: restore lists
 * /autobackup/ and runs RestoreTask, otherwise /exports/ is listed and ImportTask runs. onCreate
 * starts Dropbox sign-in when not linked, and onResume saves any returned token, initializes
 * DropboxClient and reloads the listing while linked. Each task downloads the chosen file in the
 * background and updates WordListStore on the UI thread.
 */
package com.dalvifen.dictbox.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dropbox.core.DbxException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.google.gson.GsonBuilder;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictBoxUtils;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.adapter.DropboxFileAdapter;
import com.dalvifen.dictbox.BannerAdActivity;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListStore;
import com.dalvifen.dictbox.manager.DropboxConfig;
import com.dalvifen.dictbox.model.DefaultLists;
import com.dalvifen.dictbox.model.DropboxClient;
import com.dalvifen.dictbox.model.WordListItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONException;

public class DropboxListActivity extends BannerAdActivity implements
		AdapterView.OnItemClickListener {

	ListView listView;

	/**
	 * Read once in onCreate; it decides the title, the folder listed, the dialog text and which
	 * task runs.
	 */
	boolean restoreMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_lists);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (getIntent() != null) {
			restoreMode = getIntent().getBooleanExtra("RESTORE_WORDLIST", false);
		}

		if (restoreMode) {
			setTitle(getString(R.string.activity_dropbox_restore));
		}

		listView = (ListView) findViewById(R.id.listWords);
		listView.setOnItemClickListener(this);

		// Sign-in continues outside this activity; the token is collected in onResume when the
		// user comes back.
		if (!DropboxConfig.getInstance().isLinked()) {
			Log.d("text", "start_authentication");
			Auth.startOAuth2Authentication(this, DropboxConfig.getInstance()
					.getAppKey());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;

		default:
			bRet = super.onOptionsItemSelected(item);
			break;
		}

		return bRet;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Checked on every resume. Any non-empty token is saved under DROPBOX_TOKEN_V2 and passed
		// to DropboxClient.init, so the same token is stored again on each resume.
		if (Auth.getOAuth2Token() != null
				&& Auth.getOAuth2Token().length() > 0) {
			String accessToken = Auth.getOAuth2Token();
			Log.d("text", "my_access_token received");
			try {
				// A JSONException only skips saving the preference; DropboxClient.init below still
				// runs.
				DictBoxApp.getPreferences().put("DROPBOX_TOKEN_V2", accessToken);
				DictBoxApp.savePreferences();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			DropboxClient.init(accessToken);

		}

		// Loading happens on every resume while linked, so returning from sign-in or from another
		// screen refreshes the list.
		if (DropboxConfig.getInstance().isLinked()) {
			loadFiles();
		}
	}

	private void loadFiles() {
		DictBoxUtils.executeParallel(new ListFilesTask(), new Void[0]);
	}

	private class ListFilesTask extends AsyncTask<Void, Void, Boolean> {
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog
					.show(DropboxListActivity.this,
							getString(R.string.text_loading),
							getString(R.string.text_please_wait));
			progressDialog.setCancelable(false);
			super.onPreExecute();
		}

		/**
		 * Written in doInBackground and read in onFileListResult after the task finishes.
		 */
		ListFolderResult listResult;

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				if (restoreMode) {
					listResult = DropboxClient.getClient().files()
							.listFolder("/autobackup/");
				} else {
					listResult = DropboxClient.getClient().files()
							.listFolder("/exports/");
				}

				return true;
			} catch (DbxException e) {
				e.printStackTrace();
			}

			return false;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			onFileListResult(result);
		}

		protected void onFileListResult(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			if (result) {
				if (listResult != null) {
					// A new adapter built from the entries replaces the old one on each load.
					DropboxFileAdapter adapter = new DropboxFileAdapter(
							DropboxListActivity.this,
							listResult.getEntries());
					listView.setAdapter(adapter);
				}

			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		final Metadata metadata = (Metadata) parent
				.getItemAtPosition(position);

		// Only file entries react to a tap; any other Metadata row is ignored.
		if (metadata instanceof FileMetadata) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);

			if (restoreMode) {

				alertDialogBuilder
						.setMessage("Restore File :"
								+ FilenameUtils.getName(metadata
										.getPathDisplay()));
			} else {
				alertDialogBuilder
						.setMessage("Import File :"
								+ FilenameUtils.getName(metadata
										.getPathDisplay()));
			}

			alertDialogBuilder.setCancelable(true).setPositiveButton(
					getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if (restoreMode) {
								// The mode is re-read when the button is pressed, and a fresh task
								// is created because an AsyncTask runs only once.
								new RestoreTask()
										.execute((FileMetadata) metadata);
							} else {
								new ImportTask()
										.execute((FileMetadata) metadata);
							}

						}
					});
			alertDialogBuilder.setNegativeButton(getString(R.string.no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});

			alertDialogBuilder.show();
		}
	}

	/**
	 * The file at its lower-case path and revision, decoded as UTF-8 into one in-memory string;
	 * closing the download's stream releases its connection.
	 */
	private static String downloadText(DbxClientV2 client, FileMetadata metadata) throws DbxException, IOException {
		InputStream input = client.files().download(
				metadata.getPathLower(), metadata.getRev())
				.getInputStream();
		try {
			return IOUtils.toString(input, "UTF-8");
		} finally {
			input.close();
		}
	}

	/**
	 * Downloads a backup file and merges every list it contains into WordListStore.
	 */
	private class RestoreTask extends AsyncTask<FileMetadata, Void, Boolean> {

		ProgressDialog progressDialog;
		String fileName;
		String content;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(DropboxListActivity.this,
					"Restoring", getString(R.string.text_please_wait));
			progressDialog.setCancelable(false);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(FileMetadata... params) {
			final FileMetadata metadata = params[0];
			fileName = FilenameUtils.getBaseName(metadata
					.getPathDisplay());

			DbxClientV2 client = DropboxClient.getClient();
			if (client != null) {

				try {
					content = downloadText(client, metadata);

					return true;

				} catch (DbxException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onRestoreResult(result);
		}

		/**
		 * Performs a linear search that compares fileNameSave only. For entries saved as "A" and
		 * "B", a new item saved as "B" returns true and is not added twice.
		 */
		boolean containsEntry(List<WordListItem> wordInfos, WordListItem other) {
			boolean result = false;
			for (int i = 0; i < wordInfos.size(); i++) {
				WordListItem info = wordInfos.get(i);

				if (info.fileNameSave.equals(other.fileNameSave)) {
					result = true;
					break;
				}
			}

			return result;
		}
		/**
		 * Runs on the UI thread. Any exception while parsing or merging is caught below and
		 * reported as "Restore Failed!" instead of success.
		 */
		protected void onRestoreResult(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			if (result) {
				if (content == null) {
					return;
				}

				try {
					// Parses the whole downloaded text into DefaultLists through the GsonBuilder
					// chain; malformed content throws into the catch below.
					DefaultLists defaultLists = new GsonBuilder()
							.excludeFieldsWithoutExposeAnnotation().create().fromJson(content,
									DefaultLists.class);

					List<WordListItem> wordInfos = WordListStore.getInstance()
							.getWordInfos();

					// When the backup has no lists, nothing is merged, but wordInfos is still
					// stored and success is reported.
					if (defaultLists.lists != null) {
						for (int i = 0; i < defaultLists.lists.size(); i++) {

							WordList wordListFromContent = defaultLists.lists
									.get(i);

							WordList wordList = WordListStore.getInstance()
									.getOrCreateList(
											wordListFromContent.fileName);

							// built-in lists are not added as imported entries
							if (!wordListFromContent.fileName
									.equals("History")
									&& !wordListFromContent.fileName
											.equals("Bookmarks")
									&& !wordListFromContent.fileName
											.equals("Notes")
									&& !wordListFromContent.fileName
											.equals("Remembered")) {
								// The entry keeps the backup's display name and file name; it is
								// appended only when no entry with the same fileNameSave exists.
								WordListItem matchWordInfo = new WordListItem(
										wordListFromContent.name,
										wordListFromContent.fileName,
										2);

								if (!containsEntry(wordInfos, matchWordInfo)) {
									wordInfos.add(matchWordInfo);

								}


							}

							// Only the Notes list brings its notes along, via addWordWithNote.
							// Every other list passes words alone to addWordIfMissing, so notes in
							// those entries are not carried over.
							if (wordListFromContent.fileName
									.equals("Notes")) {
								for (int j = 0; j < wordListFromContent.items
										.size(); j++) {

									wordList.addWordWithNote(
											wordListFromContent.items.get(j)
													.getWord(),
											wordListFromContent.items.get(j)
													.getNotes());
								}
							} else {
								for (int j = 0; j < wordListFromContent.items
										.size(); j++) {
									wordList.addWordIfMissing(wordListFromContent.items
											.get(j)
											.getWord());
								}
							}

							// Each list is written as soon as it is merged. If a later list
							// throws, the earlier writes remain but storeWordInfos is never
							// reached.
							WordListStore.getInstance().writeList(
									wordListFromContent.fileName, wordList);

						}

					}

					// wordInfos was extended in place above; passing it back to storeWordInfos
					// records the new list entries.
					WordListStore.getInstance().storeWordInfos(wordInfos);

					DictBoxApp.getInstance().backupInProgress = true;
					Toast.makeText(DropboxListActivity.this,
							"Restore Succeeded", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(DropboxListActivity.this, "Restore Failed!",
							Toast.LENGTH_SHORT).show();
				}

			}
		}
	}

	/**
	 * Downloads one exported text file and turns its lines into a word list named after the file,
	 * updating notes as well.
	 */
	private class ImportTask extends AsyncTask<FileMetadata, Void, Boolean> {

		ProgressDialog progressDialog;
		String fileName;
		String content;
		/**
		 * Stored from the task parameter but read only inside doInBackground.
		 */
		FileMetadata metadata;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(DropboxListActivity.this,
					getString(R.string.text_importing),
					getString(R.string.text_please_wait));
			progressDialog.setCancelable(false);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(FileMetadata... params) {
			metadata = params[0];
			// The name from FilenameUtils.getBaseName becomes both the display name and the save name of the
			// list, and appears in the final toast.
			fileName = FilenameUtils.getBaseName(metadata
					.getPathDisplay());

			DbxClientV2 client = DropboxClient.getClient();
			if (client != null) {

				try {
					content = downloadText(client, metadata);

					return true;

				} catch (DbxException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onImportResult(result);
		}

		protected void onImportResult(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			if (result) {
				if (content == null) {
					return;
				}

				// Each line is "word" or "word<TAB>note"; a line with three or more fields, or an
				// empty line, is skipped because word stays empty.
				String[] lines = content.split("\n");
				WordListItem matchWordInfo = new WordListItem(fileName,
						fileName, 2);
				// getOrCreateList reuses an existing list with the same save name, so importing
				// the same file twice adds to that list.
				WordList wordList = WordListStore.getInstance()
						.getOrCreateList(matchWordInfo.fileNameSave);

				WordList noteList = WordListStore.getInstance().notes;
				boolean noteChanged = false;
				// Lines are processed from last to first.
				for (int i = lines.length - 1; i >= 0; i--) {
					String line = lines[i];

					String word = "";
					String note = "";
					String[] items = line.split("\t");

					if (items.length == 1) {
						word = items[0];
					} else if (items.length == 2) {
						word = items[0];
						note = items[1];
					}

					if (word != null && !word.equals("")) {
						wordList.addWordWithNote(word, note);

						if (note != null && note.length() > 0) {
							// A note from the file is added to notes only for words that notes
							// does not already contain.
							if (!noteList.containsWord(word)) {
								noteList.addWordWithNote(word, note);
								noteChanged = true;
							}
						}
					}
				}

				// The imported list is always saved, and notes only when something was added;
				// reloadWordInfos then re-reads the list entries so the new list is included.
				wordList.save(true);

				if (noteChanged) {
					noteList.save(true);
				}

				WordListStore.getInstance().reloadWordInfos();
				DictBoxApp.getInstance().backupInProgress = true;
				Toast.makeText(DropboxListActivity.this,
						"Imported as " + fileName, Toast.LENGTH_SHORT).show();

			}
		}
	}
}
