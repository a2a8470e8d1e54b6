/*
 * Backs up the default word lists to Dropbox off the UI thread. doInBackground reads two string
 * arguments, marks the listener busy, and starts the client from the stored token. It then turns a
 * new DefaultLists into JSON, keeping only exposed fields, and uploads that JSON as a timestamped
 * file. onPostExecute then runs on the UI thread, showing a success or failure toast and marking
 * the listener idle. The listener is optional and is checked for null both times.
 */
package com.dalvifen.dictbox;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalvifen.dictbox.model.DefaultLists;
import com.dalvifen.dictbox.model.DropboxClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DropboxBackupTask extends AsyncTask<String, Integer, Boolean> {
	private String sourceText = "";
	private String sourceLabel = "";

	public DictBoxAppListener listener;

	// -- run in background thread
	protected Boolean doInBackground(String... args) {
		// args must hold at least two values, or this throws ArrayIndexOutOfBoundsException before
		// the listener is marked busy.
		sourceText = args[0];
		sourceLabel = args[1];

		// markBusy is called here on the background thread, while markIdle is called later from
		// onPostExecute on the UI thread.
		if (listener != null)
			this.listener.markBusy();
		if (initClient()) {
			DefaultLists dfLists = new DefaultLists(true);
			String jsonData = "";
			try {
				Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
				jsonData = gson.toJson(dfLists);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// An empty string means Gson threw, so nothing is uploaded and the task reports
			// failure.
			if (!jsonData.equals("")) {
				return uploadBackup(jsonData);
			}
		}
		return false;
	}

	// -- called in ui thread when task is done. result is the value
	// -- returned by doInBackground
	protected void onPostExecute(Boolean result) {
		showResult(result);
	}

	protected void showResult(Boolean result) {
		// result is unboxed by the if below, so a null Boolean would throw.
		super.onPostExecute(result);
		if (result)
			Toast.makeText(DictBoxApp.getInstance().getApplicationContext(), "Backup succeeded", Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(DictBoxApp.getInstance().getApplicationContext(), "Backup failed", Toast.LENGTH_SHORT).show();

		if (listener != null)
			listener.markIdle();

	}

	/**
	 * True only when the "DROPBOX_TOKEN_V2" preference is non-empty; otherwise DropboxClient is
	 * left as it was and the backup is skipped.
	 */
	public boolean initClient() {
		String accessToken = DictBoxApp.getPreferences().optString("DROPBOX_TOKEN_V2");
		if (!accessToken.equals("")) {
			DropboxClient.init(accessToken);
			return true;
		}
		return false;
	}

	private boolean uploadBackup (String data) {
		// The pattern changes only once per second, so two backups in the same second get the same
		// path, and OVERWRITE makes the later one replace the earlier.
		String fileName = "backup - " + new SimpleDateFormat("yyyy:MM:dd-HHmmss").format(new Date()) + ".json";
		ByteArrayInputStream inputStream = null;
		try {
			inputStream = new ByteArrayInputStream(data.getBytes("UTF-8"));
			DbxClientV2 mDbxClient = DropboxClient.getClient();
			// A null client returns false without uploading anything.
			if (mDbxClient != null) {
				mDbxClient.files().uploadBuilder("/autobackup/" + fileName)
						.withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream);
				return true;
			}

		} catch (IOException e) {
			// Encoding and Dropbox errors are only logged; either one leads to the false return
			// below.
			Log.d("text", "error" + e.getMessage());
		} catch (DbxException e) {
			Log.d("text", "error" + e.getMessage());
		}
		return false;

	}
}
