/*
 * Looks up a query in the Glosbe dictionary, reusing the base class's listener, info state and
 * language mapping. translate always starts a GlosbeTask and never uses the WebView. The task
 * fetches the service's JSON translation API in the background and joins up to ten phrases into
 * one dash-bulleted string. It reports that string, or reports a failure when nothing usable was
 * found.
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

public class GlosbeTranslator extends BaseTranslator {

    public GlosbeTranslator(Context context) {
        super(context);
        // serviceId is set after the base constructor has set it to 1, and from here on
        // mapLanguage and the callbacks use 6. With id 6, mapLanguage changes no code, so "zh_CN"
        // is sent as it is.
        serviceId = 6;
    }

    @Override
    void initInfo() {
        info = new ServiceInfo("Glosbe Dictionary", 6,
                R.drawable.ic_icon_glosbe);
    }

    @Override
    public String buildUrl(String sourceLang, String targetLang, String query)
            throws UnsupportedEncodingException {
        String url_format = "https://glosbe.com/%s/%s/%s";
        return String.format(url_format, mapLanguage(sourceLang, serviceId),
                mapLanguage(targetLang, serviceId),
                URLEncoder.encode(query, "UTF-8"));
    }

    /**
     * Skips canUseApi and the WebView entirely, but still stores the raw arguments for currentUrl.
     */
    @Override
    public void translate(String query, String sourceLang, String targetLang) {
        this.query = query;
        this.sourceLang = sourceLang;
        this.targetLang = targetLang;
        GlosbeTask task = new GlosbeTask();
        DictBoxUtils.executeParallel(
                task,
                new String[]{query, mapLanguage(sourceLang, serviceId),
                        mapLanguage(targetLang, serviceId)});


    }

    public class GlosbeTask extends AsyncTask {
        String result = "";
        String query;
        String sourceLang;
        String targetLang;

        @Override
        protected void onPreExecute() {
            info.state = ServiceInfo.STARTED;
            if (listener != null)
                listener.onStarted(serviceId);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((String) result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetch((String[]) params);
        }

        protected String fetch(String[] params) {
            query = params[0];
            sourceLang = params[1];
            targetLang = params[2];
            String format = "https://glosbe.com/gapi/translate?from=%s&dest=%s&format=json&phrase=%s&pretty=true";
            // Uri.encode escapes a space as %20, unlike the URLEncoder used in buildUrl.
            String url = String.format(format, sourceLang, targetLang, Uri.encode(query));
            String data = null;
            int phraseCount = 0;
            int maxPhrases = 10;
            try {
                data = DictBoxUtils.fetchUrl(url, true);
                if (data != null && data.length() > 0) {
                    JSONObject json = new JSONObject(data);
                    JSONArray tuc = json.optJSONArray("tuc");
                    // Without a tuc array, control falls through to return null.
                    if (tuc != null) {
                        for (int i = 0; i < tuc.length(); i++){
                            JSONObject item = tuc.getJSONObject(i);
                            String phrase = null;
                            // Entries without a phrase object are skipped. The first meaning's
                            // text is used only when the phrase text is empty, and a failure to
                            // read it is printed and ignored.
                            if (item.optJSONObject("phrase") != null) {
                                phrase = item
                                        .optJSONObject("phrase")
                                        .optString("text");
                                if (phrase == null || phrase.length() == 0) {
                                    try {
                                        phrase = item.optJSONArray("meanings").getJSONObject(0).optString("text");
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                if (phrase != null && phrase.length() > 0) {
                                    phrase = phrase.trim();
                                    if (phrase.length() > 0) {
                                        // Every phrase except the tenth ends with a newline. Three
                                        // phrases give " - a\n - b\n - c\n", and only a full set
                                        // of ten ends without one.
                                        if (phraseCount < maxPhrases - 1)
                                            result += " - " + phrase + "\n";
                                        else
                                            result += " - " + phrase;
                                        phraseCount += 1;
                                    }
                                }
                            }
                            // Stops after ten kept phrases; blank phrases do not count toward the
                            // limit.
                            if (phraseCount == maxPhrases) {
                                break;
                            }
                        }
                        // Returns "" when tuc held no usable phrase. A non-object entry in tuc
                        // throws, which discards the phrases already collected and gives null.
                        return result;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        protected void showResult(String result) {
            info.state = ServiceInfo.FINISHED;
            // Unlike the base task, an empty string also counts as a failure here.
            if (result != null && result.length() > 0) {
                info.result = result;
                info.status = ServiceInfo.OK;
                if (listener != null)
                    listener.onResult(serviceId, result, true);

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
