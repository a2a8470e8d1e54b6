/*
 * Dictionary that looks a word up on the English Wikipedia API and returns the intro of the
 * matching article as text plus a link. lookupAsync starts a WikipediaLookupTask on the parallel
 * executor; the task tells the listener the lookup has begun, fetches and parses the JSON in the
 * background, then reports the result or null on the UI thread. The dictionary id and display name
 * are built from languageCode.
 */
package com.dalvifen.dictbox;

import android.net.Uri;
import android.os.AsyncTask;

import java.util.Iterator;

import org.json.JSONObject;

public class WikipediaDictionary extends NullDictionary {

	public WikipediaDictionary(String languageCode, String displayName,
			String baseFolder) {
		super();
		this.languageCode = languageCode;
	}

	@Override
	public void lookupAsync(String word, LookupCallback listener) {
		AsyncTask task = new WikipediaLookupTask(listener, word);
		DictBoxUtils.executeParallel(task, word);
	}

	/**
	 * Holds the listener and word for one lookup; word is reassigned from the execute argument in
	 * fetchExtract.
	 */
	public class WikipediaLookupTask extends AsyncTask<String, Object, String> {

		LookupCallback listener;
		public String word;

		public WikipediaLookupTask(LookupCallback listener, String word) {
			this.listener = listener;
			this.word = word;
		}

		/**
		 * Runs on the UI thread before the fetch, telling the listener this dictionary has started
		 * on the word.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			if (listener != null)
				listener.onLookupResult(WikipediaDictionary.this, word);
		}

		@Override
		protected String doInBackground(String... params) {
			return fetchExtract(params);
		}

		protected String fetchExtract(String... params) {
			String result = null;
			word = params[0];
			try {

				// exintro and explaintext ask for the article intro as plain text, and redirects=1
				// follows redirects to the target page.
				String url = String
						.format("https://en.wikipedia.org/w/api.php?format=json&action=query&prop=extracts&exintro=&explaintext=&redirects=1&titles=%s",
								Uri.encode(word));
				String jsonString = DictBoxUtils.fetchUrlLegacy(url);
				JSONObject jsonObject = new JSONObject(jsonString);
				String pageId = "";
				jsonObject = jsonObject.getJSONObject("query").getJSONObject(
						"pages");
				// The pages object is keyed by page ID; the loop keeps the last key, which is the
				// only one for a single title.
				Iterator<String> itr = jsonObject.keys();

				while (itr.hasNext()) {
					pageId = itr.next();
				}
				JSONObject pageData = null;
				if (pageId != null && pageId.length() > 0) {
					pageData = jsonObject.getJSONObject(pageId);
				}
				String extract = "";
				if (pageData != null) {
					// getString throws when a page has no extract, as for a missing title, and the
					// catch turns that into a null result.
					extract = pageData.getString("extract");
					if (extract == null) {
						extract = "";
					}else
					{
						// An extract ending in "may refer to:" is a disambiguation list, treated
						// as no result.
						if(extract.endsWith("may refer to:"))
						{
							extract = "";
						}
					}
				}
				if (extract != null && extract.length() > 0) {
					String wikiLink = String
							.format("<br/><a href='http://en.wiktionary.org/wiki/%s'> wikipedia.com </a>",
									Uri.encode(word));

					result = extract + wikiLink;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		protected void onPostExecute(String result) {
			notifyResult(result);
		}

		/**
		 * Passes result != null as the success flag, so an empty or failed lookup reports false.
		 */
		protected void notifyResult(String result) {
			super.onPostExecute(result);
			if (listener != null)
				listener.onLookupResultDetailed(WikipediaDictionary.this,
						this.word, result, result != null);
		}
	}

	/**
	 * "en" gives "Wikipedia (EN)"; a null languageCode gives null.
	 */
	@Override
	public String getDisplayName() {
		String displayName = null;
		if (languageCode == null)
			return displayName;
		displayName = "Wikipedia (" + languageCode.toUpperCase() + ")";
		return displayName;
	}

	/**
	 * Fills __DICTID__ with getDictId(), so for "en" the div id becomes "wikipedia_en-def".
	 */
	@Override
	public String getDefinitionTemplate(String word) {
		String content = "<div style='text-align:left' id='__DICTID__-def'> <img style='max-width:95%; max-height:300px'  class='db' /> </div>";
		content = content.replace("__DICTID__", this.getDictId());
		return content;
	}

	@Override
	public String getDictId() {
		String dictID = null;
		if (languageCode == null)
			return dictID;
		dictID = "wikipedia" + "_" + languageCode;
		return dictID;
	}

	public String languageCode = "";

}
