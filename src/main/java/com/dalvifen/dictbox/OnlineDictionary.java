package com.dalvifen.dictbox;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Urban Dictionary looked up online; the meaning page shows the result in the block with the id
 * "urbandict".
 */
public class OnlineDictionary extends NullDictionary {

    /** Largest number of definitions shown. */
    public static int maxDefinitions = 3;

    @Override
    public String getTitle() {
        if (title != null) return title;
        return "Urban Dictionary";
    }

    @Override
    public String getDictId() {
        return "urbandict";
    }

    @Override
    public void lookupAsync(String word, LookupCallback listener) {
        AsyncTask task = new OnlineLookupTask(listener, word);
        DictBoxUtils.executeParallel(task, word);
    }

    /**
     * The definitions of an answer, each with its example, as HTML; null when there is none.
     */
    public String parseResult(String jsonString) {
        String result = null;
        try {
            JSONArray list = new JSONObject(jsonString).getJSONArray("list");
            StringBuilder html = new StringBuilder();
            for (int i = 0; i < list.length() && i < maxDefinitions; i++) {
                JSONObject item = list.getJSONObject(i);
                html.append("<p>").append(toHtml(item.optString("definition"))).append("</p>");
                String example = item.optString("example");
                if (example.length() > 0)
                    html.append("<p><i>").append(toHtml(example)).append("</i></p>");
            }
            if (html.length() > 0)
                result = html.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /** Plain text to HTML; the [brackets] marking links on the site are dropped. */
    String toHtml(String text) {
        return TextUtils.htmlEncode(text.replace("[", "").replace("]", "").replace("\r", "")).replace("\n", "<br/>");
    }

    public class OnlineLookupTask extends AsyncTask<String, Object, String> {

        LookupCallback listener;
        public String word;

        public OnlineLookupTask(LookupCallback listener, String word) {
            this.listener = listener;
            this.word = word;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null)
                listener.onLookupResult(OnlineDictionary.this, word);
        }

        @Override
        protected String doInBackground(String... params) {
            String url = String.format("https://api.urbandictionary.com/v0/define?term=%s", Uri.encode(params[0]));
            String json = DictBoxUtils.fetchUrlText(url);
            return json == null ? null : parseResult(json);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (listener != null)
                listener.onLookupResultDetailed(OnlineDictionary.this, word, result, result != null);
        }
    }
}
