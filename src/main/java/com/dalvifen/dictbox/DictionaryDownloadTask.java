/*
 * Downloads a zip from the URL given as the first execute argument into the app's internal files
 * directory. It then extracts the zip into the extra dictionaries folder and deletes it.
 * Percentages go from the download loop through publishProgress to onProgressUpdate, which stores
 * them in progress and passes them to the optional DownloadListener; onFinished later gets the
 * boolean result. status is 0 while downloading and becomes 1 once the file is fully written, and
 * it is volatile so other threads read the current value. Unless silent is set, the folder is
 * rescanned and a toast is shown after extraction.
 */
package com.dalvifen.dictbox;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class DictionaryDownloadTask extends AsyncTask<String, Integer, Boolean> {
	public String url;
	public int progress;
	public boolean silent;

	protected void onPreExecute() {
		super.onPreExecute();
	
	}

	protected Boolean doInBackground(String... param) {
		InputStream in = null;
		OutputStream output = null;
		try{
			status = 0;
			url = param[0];
			// The local name is the URL's base name without extension, so ".../en.zip" is saved as
			// "en".
			targetPath = DictBoxApp.getInternalFilesDir() + "/" + FilenameUtils.getBaseName(url);
			URL strUrl = new URL(url);
			URLConnection conn = strUrl.openConnection();
			conn.connect();
			int lenghtOfFile = conn.getContentLength();
			long total = 0;
			in = new BufferedInputStream(strUrl.openStream(), 8192);

			output = new FileOutputStream(targetPath);
			
			
			int percent = 0;
			long lastPercentCheck = 0;
			// Progress is published only after more than maxStep new bytes: at least 8192, or one
			// percent of the length. A 2,000,000 byte file reports about every 20,000 bytes, and
			// an unknown length of -1 gives 8192.
			long maxStep = Math.max(8192, lenghtOfFile/100);
			byte[] buffer = new byte[1024];
			int length = 0;
			while ((length = in.read(buffer)) != -1) {
				
			    total += length;
			    if (total-lastPercentCheck > maxStep){
			    	lastPercentCheck = total;
			    	// a length of 0 or -1 means the server did not tell it
			    	percent = lenghtOfFile > 0 ? (int) ((total * 100) / lenghtOfFile) : 0;
			    	publishProgress(percent);
			    }
			    output.write(buffer, 0, length);
			}

			output.flush();
			output.close();
			in.close();


			status = 1;
			// With no known length the final report is 100, since the loop could only report 0.
			percent = lenghtOfFile > 0 ? (int) ((total * 100) / lenghtOfFile) : 100;
		    publishProgress(percent);
		   
		    String outFolder =  DictionaryManager.extraDictsDirFor(true);
		    //extract zip
		    if (!new File(outFolder).exists()){
				try
				{
					org.apache.commons.io.FileUtils.forceMkdir(new File(outFolder));
				}
				catch (IOException ex) {
					
				}
		    }

			ZipExtractor zipExtractor = new ZipExtractor();
			boolean extracted = zipExtractor.extractZip(new File(targetPath), new File(outFolder), null);
			// The zip is deleted whether extraction succeeded or not.
			new File(targetPath).delete();
			if (!extracted)
				return false;

			if (!silent){
				DictionaryManager.getInstance().scanDir(outFolder, true, true);
				DictBoxApp.getInstance().showToast("New dictionary installed");
			}
		    return true;
			
		}catch (Exception e){
			// On any failure both streams are closed quietly and a partly written file is removed
			// before returning false.
			Log.e("Error: ", String.valueOf(e.getMessage()));
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(output);
			if (targetPath != null)
				new File(targetPath).delete();
			return false;
		}
     
	}

    /**
     * Runs on the UI thread, so listener callbacks can touch views.
     */
    protected void onProgressUpdate(Integer... progress) {
		 this.progress = progress[0];
		 if (this.listener != null)
	         listener.onProgress(this, progress[0]);
     }

	protected void onPostExecute(Boolean result) {
		 if (this.listener != null)
	         listener.onFinished(this, result);

	}

	DownloadListener listener;
	public volatile int status = 0;
	String targetPath;

	public interface DownloadListener {
		void onProgress(DictionaryDownloadTask task, int percent);
		void onFinished(DictionaryDownloadTask task, boolean success);

	}
    
}
