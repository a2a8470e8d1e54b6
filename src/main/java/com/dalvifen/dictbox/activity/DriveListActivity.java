/*
 * Lists the plain-text files in a Drive folder and imports a chosen one into a local word list.
 * onCreate builds a GoogleApiClient, and onConnected starts LoadFilesTask. That task requests a
 * sync, uses findFileId to find a child titled "exports" inside a folder titled "Dict Box",
 * queries that folder's text/plain children and fills the adapter. Tapping a row asks for
 * confirmation, then ImportFileTask reads the file in the background and merges its tab-separated
 * word/note lines into a list named after the file and into the shared notes list. The fields
 * folderResults and exportResults are set by findFileId and released once loading ends.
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

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.drive.query.SortOrder;
import com.google.android.gms.drive.query.SortableField;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictBoxUtils;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.adapter.DriveFileListAdapter;
import com.dalvifen.dictbox.BannerAdActivity;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListStore;
import com.dalvifen.dictbox.model.WordListItem;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class DriveListActivity extends BannerAdActivity implements
		AdapterView.OnItemClickListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Created once by initClient and shared with both tasks through getClient; the tasks call it
	 * from worker threads and block on await().
	 */
	GoogleApiClient client;

	/**
	 * Set by findFileId's first query and kept only so onLoadResult can release it; it stays null
	 * until a search reaches that query.
	 */
	DriveApi.MetadataBufferResult folderResults;

	/**
	 * Set by findFileId's second query, if the folder is found, and released in onLoadResult
	 * together with folderResults.
	 */
	DriveApi.MetadataBufferResult exportResults;

	private ListView listView;
	/**
	 * Cleared when a sync request fails with the rate-limit status. From then on every
	 * LoadFilesTask skips the whole query and returns false. Nothing in this class sets it back to
	 * true, so the limit holds for the life of the activity.
	 */
	private boolean syncAllowed = true;

	private DriveFileListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_lists);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		listView = (ListView) findViewById(R.id.listWords);

		adapter = new DriveFileListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// Nothing is listed until the client connects, because loading starts only from
		// onConnected.
		initClient();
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

	private void initClient() {
		if (client == null) {
			// The null check keeps a single client per activity. enableAutoManage(this, this)
			// makes this activity the failure listener, and the added connection callbacks route a
			// successful connect to onConnected.
			client = new GoogleApiClient.Builder(this).enableAutoManage(this, this)
					.addApi(Drive.API).addScope(Drive.SCOPE_FILE)
					.addConnectionCallbacks(this).build();
		}

	}

	GoogleApiClient getClient() {
		return client;
	}

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Shows the string returned by result.getErrorMessage() as a toast; no retry or resolution is attempted
		// here.
		showToast(result.getErrorMessage());
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.d("text", "loadDriveFiles");
		// Every connect, including a reconnect, starts a fresh load that replaces the adapter's
		// items.
		loadDriveFiles();
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	private void loadDriveFiles() {
		DictBoxUtils.executeParallel(new LoadFilesTask(), new Void[0]);
	}

	private class LoadFilesTask extends AsyncTask<Void, Void, Boolean> {
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			// The non-cancelable dialog blocks the screen until onLoadResult dismisses it, which
			// happens on both the success and the failure path.
			progressDialog = ProgressDialog
					.show(DriveListActivity.this,
							getString(R.string.text_loading),
							getString(R.string.text_please_wait));
			progressDialog.setCancelable(false);
			super.onPreExecute();
		}

		/**
		 * Written in doInBackground and read in onLoadResult; it is non-null only after the child
		 * query completed.
		 */
		DriveApi.MetadataBufferResult fileResults;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				if (syncAllowed) {
					// await() blocks the calling thread, which is why the sync and the queries
					// below run in doInBackground rather than on the UI thread.
					com.google.android.gms.common.api.Status status = Drive.DriveApi.requestSync(client)
							.await();

					if (status.isSuccess()) {
						// findFileId returns null on any failed status or missing match; the
						// length check below also rejects an empty id.
						String fileId = findFileId("Dict Box", "exports");

						if (fileId != null && fileId.length() > 0) {
							Log.d("text", "LoadFilesTask:" + fileId);

							DriveId dirId = DriveId.decodeFromString(fileId);
							if (dirId != null) {

								DriveFolder folder = dirId.asDriveFolder();

								// The list is restricted to text/plain children and ordered by
								// SortableField.TITLE.
								SortOrder sortOrder = new SortOrder.Builder()
										.addSortAscending(SortableField.TITLE).build();

								Query makeTextQuery = new Query.Builder()
										.setSortOrder(sortOrder)
										.addFilter(Filters.eq(
												SearchableField.MIME_TYPE,
												"text/plain")).build();
								fileResults = folder.queryChildren(getClient(),
										makeTextQuery).await();

								// Returns true as soon as a result object exists; that result's
								// own status is not checked here.
								if (fileResults != null) {
									return true;
								}
							}
						}

					} else {
						// sync requests are rate limited
						if (status.getStatusCode() == 1507) {

							syncAllowed = false;
						}
					}
				}
			} catch (Exception e) {
				// Any exception in the chain (sync, search, decode, query) ends in the false
				// result below.
				e.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onLoadResult(result);
		}

		/**
		 * Runs on the UI thread. The rate-limit toast is keyed to syncAllowed alone, so once the
		 * limit is hit it appears after every later load, even though those loads no longer send
		 * sync requests.
		 */
		protected void onLoadResult(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			if (result) {
				if (fileResults != null) {
					// Clearing first means a reload replaces the rows instead of appending
					// duplicates.
					adapter.clearItems();

					adapter.addItems(
							fileResults.getMetadataBuffer());
				}
			}

			// Only findFileId's buffers are released here. fileResults' buffer is handed to the
			// adapter and is not released in this class.
			if (exportResults != null) {
				exportResults.release();
			}

			if (folderResults != null) {
				folderResults.release();
			}

			if (!syncAllowed) {
				Toast.makeText(
						DriveListActivity.this,
						"Sync requests are rate limited. Please try later!",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Performs a two-level search by exact title. It first queries the children of
	 * Drive.DriveApi.getRootFolder(...) for folderName, then queries that folder's children for fileName. It
	 * returns the string from the match's getDriveId().encodeToString(), which the caller turns back into an id
	 * with DriveId.decodeFromString. Any failed status, missing folder or missing file yields
	 * null.
	 */
	private String findFileId(String folderName, String fileName) {
		Query folderQuery = new Query.Builder()
				.addFilter(Filters.eq(SearchableField.TITLE, folderName))
				.build();

		// The result is stored in the field, not a local, so it can be released after the loading
		// task ends.
		folderResults = Drive.DriveApi.getRootFolder(getClient())
				.queryChildren(getClient(), folderQuery).await();

		if (folderResults.getStatus().isSuccess()) {
			Iterator<Metadata> iterator = folderResults
					.getMetadataBuffer().iterator();
			Metadata folderItem = null;
			boolean isFoundFolder = false;
			while (iterator.hasNext()) {
				Metadata item = iterator.next();
				// The title is compared again exactly and isFolder(), isTrashed() and isEditable() are
				// checked as well. When several items share the title, the first one that passes
				// is taken.
				if (item.getTitle().equals(folderName) && item.isFolder()
						&& !item.isTrashed() && item.isEditable()) {
					folderItem = item;
					isFoundFolder = true;
					break;
				}
			}

			if (isFoundFolder && folderItem != null) {
				DriveFolder folder = folderItem
						.getDriveId().asDriveFolder();

				if (folder == null) {
					return null;
				}

				Query fileQuery = new Query.Builder()
						.addFilter(Filters.eq(SearchableField.TITLE, fileName))
						.build();

				exportResults = folder
						.queryChildren(getClient(), fileQuery).await();

				if (exportResults.getStatus().isSuccess()) {
					Iterator<Metadata> fileItor = exportResults
							.getMetadataBuffer().iterator();
					Metadata fileItem = null;
					boolean isFound = false;
					while (fileItor.hasNext()) {
						Metadata item = fileItor.next();
						if (item.getTitle().equals(fileName)
								&& item.isFolder() && !item.isTrashed()
								&& item.isEditable()) {
							fileItem = item;
							isFound = true;
							break;
						}
					}

					if (isFound) {
						// For a "Dict Box" folder holding an "exports" entry that passes the flag
						// checks, this returns that entry's id string; otherwise one of the null
						// branches is taken.
						return fileItem.getDriveId().encodeToString();
					} else {
						return null;
					}

				} else {
					return null;
				}

			} else {
				return null;
			}
		} else {
			return null;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Rows hold Drive Metadata objects; the variable is final so the dialog's button listener
		// can use it after onItemClick returns.
		final Metadata file = (Metadata) parent.getAdapter().getItem(
				position);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder
				.setMessage("Import File :" + file.getTitle());
		alertDialogBuilder.setCancelable(true).setPositiveButton(
				getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// A new task is built on each confirmation because an AsyncTask instance
						// can be executed only once.
						new ImportFileTask().execute(file);
					}
				});
		alertDialogBuilder.setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});

		alertDialogBuilder.show();

	}

	@Override
	protected void onDestroy() {
		try {
			if (client != null) {
				// Exceptions from client.disconnect() are swallowed so that super.onDestroy still runs.
				client.disconnect();
			}
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	/**
	 * Downloads one Drive file's text in the background, then parses it into word lists on the UI
	 * thread.
	 */
	private class ImportFileTask extends AsyncTask<Metadata, Void, Boolean> {

		ProgressDialog progressDialog;
		String fileName;
		String content;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(
					DriveListActivity.this,
					getString(R.string.text_importing),
					getString(R.string.text_please_wait));
			progressDialog.setCancelable(false);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Metadata... params) {
			final Metadata file = params[0];
			// The name from FilenameUtils.getBaseName is used both as the new list's display name and as its
			// save name, and it is shown in the final toast.
			fileName = FilenameUtils.getBaseName(file
					.getTitle());
			try {

				DriveFile driveFile = file.getDriveId()
						.asDriveFile();
				if (driveFile != null) {

					// open read-only
					DriveApi.DriveContentsResult driveContentsResult = driveFile
							.open(getClient(), DriveFile.MODE_READ_ONLY, null)
							.await();

					if (!driveContentsResult.getStatus().isSuccess()) {
						return false;
					}

					DriveContents driveContents = driveContentsResult
							.getDriveContents();

					// The whole stream is read into memory; InputStreamReader is given no charset,
					// so the platform default decodes the bytes. The contents are discarded even
					// when reading throws.
					try {
						content = IOUtils
								.toString(new BufferedReader(
										new InputStreamReader(driveContents
												.getInputStream())));
					} finally {
						driveContents.discard(getClient());
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Success depends only on content. An exception thrown after the text was read, for
			// example in driveContents.discard, still yields true.
			if (content != null) {
				return true;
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

				// Each line is "word" or "word<TAB>note". For "apple\tfruit", the word is apple
				// and the note is fruit. A line with three or more fields, or an empty line,
				// leaves word empty and is skipped. With CRLF text, the "\r" stays on the last
				// field.
				String[] lines = content.split("\n");
				List<WordListItem> wordInfos = WordListStore.getInstance()
						.getWordInfos();
				// Only fileNameSave of this item is used, to pick the list that the words go into.
				WordListItem matchWordInfo = new WordListItem(fileName,
						fileName, 2);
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
							// A note is copied into the shared notes list only if that word is not
							// already there, so existing notes are never overwritten.
							if (!noteList.containsWord(word)) {
								noteList.addWordWithNote(word, note);
								noteChanged = true;
							}
						}
					}
				}

				// The imported list is always saved; the notes list is saved only if a note was
				// actually added.
				wordList.save(true);

				if (noteChanged) {
					noteList.save(true);
				}

				WordListStore.getInstance().reloadWordInfos();
				DictBoxApp.getInstance().backupInProgress = true;
				Toast.makeText(DriveListActivity.this,
						"Imported as " + fileName, Toast.LENGTH_SHORT).show();

			} else {
				showToast("Import failed");
			}
		}
	}

}
