/*
 * Translator that calls the Yandex translate JSON API with the key set through setApiKey.
 * translate records the query and languages, then runs a TranslateTask whose onPreExecute marks
 * the service started, whose background step fetches and parses the response, and whose
 * onPostExecute stores the outcome in info on the UI thread and notifies the listener. buildUrl
 * separately forms the public web page address for the same translation.
 */
package com.dalvifen.dictbox.model;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.dalvifen.dictbox.DictBoxUtils;
import com.dalvifen.dictbox.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class YandexTranslator extends BaseTranslator {

    /**
     * Sent as-is in the request URL; empty until setApiKey is called.
     */
    String apiKey = "";

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public YandexTranslator(Context _context) {
        super(_context);
        serviceId = 4;
    }

    @Override
    void initInfo() {
        info = new ServiceInfo("Yandex Translate", 4, R.drawable.ic_icon_yandex);
    }

    @Override
    public void translate(String text, String fromLang, String toLang) {
        this.query = text;
        this.sourceLang = fromLang;
        this.targetLang = toLang;
        // The task gets the text and the mapped source and target codes in that order, and
        // requestTranslation reads them back by position.
        DictBoxUtils.executeParallel(new TranslateTask(), new String[]{text, mapLanguage(fromLang, serviceId), mapLanguage(toLang, serviceId)});
    }
    @Override
    public String buildUrl(String fromLang, String toLang, String text) throws UnsupportedEncodingException {


        String encoded = URLEncoder.encode(text, "UTF-8");
        // With mapped codes en and ru and the text "hi there", the query is
        // lang=en-ru&text=hi+there.
        String translateUrl = String.format("https://translate.yandex.com/?lang=%s-%s&text=%s", mapLanguage(fromLang, serviceId), mapLanguage(toLang, serviceId), encoded);
        return translateUrl;
    }
    /**
     * result starts empty, which matters when a successful response carries no translations.
     */
    public class TranslateTask extends AsyncTask {
        String result = "";

        String fromLang, toLang, text;

        @Override
        protected Object doInBackground(Object[] params) {
            return requestTranslation((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background request starts.
            info.state = ServiceInfo.STARTED;
            if (listener != null)
                listener.onStarted(serviceId);
            super.onPreExecute();

        }



        protected String requestTranslation(String... params) {

            text = params[0];
            fromLang = params[1];
            toLang = params[2];
            // Uri.encode escapes the text, so a space becomes %20 here rather than the + that
            // buildUrl produces.
            String encoded = Uri.encode(text);
            String translateUrl = String.format("https://translate.yandex.net/api/v1.5/tr.json/translate?key=%s&lang=%s-%s&text=%s", apiKey, fromLang, toLang, encoded);
            try {

                String response = DictBoxUtils.fetchUrl(translateUrl, true);
                // A null or empty response falls through to the null return.
                if (response != null && !response.equals("")) {
                    JSONObject jsonResponse = new JSONObject(response);

                    // Only a code of 200 counts as success; a missing code throws, is caught, and
                    // gives null.
                    if (jsonResponse.getInt("code") == 200) {
                        JSONArray translations =  jsonResponse.optJSONArray("text");
                        if (translations != null && translations.length() > 0) {
                            // Only the first entry is kept; with no entries result stays empty,
                            // and the empty string is still returned as a success.
                            result = translations.getString(0);
                        }
                        return result;
                    }

                }
            } catch (Exception e) {

            }
            // null signals failure to handleResult.
            return null;


        }

        /**
         * Called on the UI thread. null means failure: status 2, a failure message as the result,
         * then onFailed.
         */
        protected void handleResult(String result) {
            info.state = ServiceInfo.FINISHED;
            // Any non-null result, including an empty string, counts as OK and reaches onResult
            // with useCache true.
            if (result != null) {
                info.result = result;
                info.status = ServiceInfo.OK;
                // Handle response
                if (listener != null) {
                    listener.onResult(serviceId, result, true);
                }
            } else {
                info.status = ServiceInfo.ERROR;
                info.result = context.getString(R.string.msg_translate_fail);
                if (listener != null)
                    listener.onFailed(serviceId);
            }
            super.onPostExecute(result);
        }



    }
}
