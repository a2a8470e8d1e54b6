/*
 * Runs a dictionary install on a background thread and reports progress and completion to an
 * optional DatabaseLoadListener. Before it starts, it stores an empty marker under the
 * copying-first-time preference key and saves preferences. Afterwards it removes that marker,
 * records the current OBB version as the last one installed, and saves again. The install calls
 * back onProgress, which feeds publishProgress and so reaches onProgressUpdate on the UI thread.
 */
package com.dalvifen.dictbox;

import android.os.AsyncTask;

public class DatabaseLoadTask extends AsyncTask<String, Integer, Boolean> implements InstallListener {
	protected void onPreExecute() {
		super.onPreExecute();
		DictBoxApp.putPreference(Config.copyingDictsFirstTimeKey, (Object) "");
		DictBoxApp.savePreferences();
		if (this.listener != null)
			listener.onLoadStarted();
	}

	protected Boolean doInBackground(String... param) {
		if (reload)
			DictionaryManager.installFromAssets(DictBoxApp.getInstance(), this, true);
		else
			DictionaryManager.installFromObb(DictBoxApp.getInstance(), this, false);
        return true;
	}

    protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		if (this.listener != null)
			listener.onProgress(progress[0]);
     }

	/**
	 * Chooses the source in doInBackground: true installs from assets, false from the OBB.
	 */
	boolean reload;

	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		 DictBoxApp.removePreference(Config.copyingDictsFirstTimeKey);
         DictBoxApp.putPreference(Config.lastObbInstalledKey, Integer.valueOf(DictionaryManager.getObbVersion()));

		 DictBoxApp.savePreferences();
		if (this.listener != null)
			listener.onFinish();
	}

	public DatabaseLoadTask() {

	}

	public DatabaseLoadTask(boolean reload) {
		this.reload = reload;
	}



	public DatabaseLoadListener listener;

	@Override
	public void onProgress(String title, double percent) {
		// The title is dropped and the percent truncated, so 99.9 publishes 99.
		publishProgress((int)percent);
		
	}
}
