/*
 * Translates a query with Google Translate, reports progress through a TranslateListener and
 * mirrors the state in a ServiceInfo record. translate first checks canUseApi. Queries that pass
 * go to a background AsyncTask that reads JSON from a translation endpoint. All other queries load
 * the translate web page into a WebView that is created lazily, and an asset script is injected
 * when the page finishes. Navigations to dbevent URLs are caught in shouldOverrideUrlLoading and
 * passed to parseResult. Subclasses change the service by overriding initInfo, buildUrl and
 * translate and by setting serviceId, which mapLanguage uses to choose language codes.
 */
package com.dalvifen.dictbox.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvifen.dictbox.DictBoxUtils;
import com.dalvifen.dictbox.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BaseTranslator extends ListItem {
    /**
     * Callbacks carry the serviceId. The dictResult flag is true for complete results and false
     * for the partial ones read from page content changes.
     */
    public static interface TranslateListener {
        public void onStarted(int serviceId);

        public void onResult(int serviceId, String result,
                             boolean dictResult);

        public void onFailed(int serviceId);
    }

    WebView webView;
    TranslateListener listener;
    ServiceInfo info;
    /**
     * Holds the cached contents of the asset at scriptPath and stays null until readScript first
     * runs.
     */
    String pageScript;
    /**
     * A page's URL must start with this prefix before the script is injected into it.
     */
    String googleUrl = "https://translate.google.com";
    String scriptPath = "js/observer_google.js";
    int serviceId = 1;
    /**
     * When this is false, canUseApi fails, and translate in this class always goes through the
     * WebView.
     */
    public boolean apiEnabled;
    /**
     * query, sourceLang and targetLang hold the last request's raw arguments, which currentUrl
     * rebuilds into a URL.
     */
    String query = "";
    String sourceLang = "";
    String targetLang = "";

    public void setListener(TranslateListener listener) {
        this.listener = listener;
    }


    Context context;

    public BaseTranslator(Context context) {
        this.viewType = 2;
        this.context = context;
        this.googleUrl = "https://translate.google.com";
        this.scriptPath = "js/observer_google.js";
        this.serviceId = 1;
        this.apiEnabled = true;
        // Called from the constructor, so an override runs before subclass fields are initialised
        // and before the subclass constructor body sets serviceId; overrides therefore give their
        // id as a literal.
        initInfo();
    }

    /**
     * Only the Chinese codes for services 1, 2 and 4 are rewritten, and every other code comes
     * back unchanged. For example, "zh_TW" with id 2 gives "zh-CHT" and "zh_CN" with id 4 gives
     * "zh", while "zh" with id 4, or any code with id 6, stays as it is. The checks run in
     * sequence, but a rewritten value such as "zh-CN" never equals a later test string, so at most
     * one rewrite applies.
     */
    public String mapLanguage(String lang, int serviceId) {
        if (lang.equals("zh")) {
            if (serviceId == 1) {
                lang = "zh-CN";
            } else if (serviceId == 2) {
                lang = "zh-CHS";
            }
        }
        if (lang.equals("zh_CN")) {
            if (serviceId == 1) {
                lang = "zh-CN";
            } else if (serviceId == 2) {
                lang = "zh-CHS";
            } else if (serviceId == 4) {
                lang = "zh";
            }
        }
        if (lang.equals("zh_TW")) {
            if (serviceId == 1) {
                lang = "zh-TW";
            } else if (serviceId == 2) {
                lang = "zh-CHT";
            } else if (serviceId == 4) {
                lang = "zh";
            }
        }
        return lang;
    }

    void initInfo() {
        info = new ServiceInfo("Google Translate", 1,
                R.drawable.ic_icon_google);
    }

    public synchronized ServiceInfo getInfo() {
        return info;
    }

    /**
     * Loads the script once and caches it. pageScript is set to "" before reading, so a failed
     * read leaves an empty script that is not retried. Lines are joined with no separator between
     * them.
     */
    String readScript() {
        if (pageScript == null) {
            this.pageScript = "";
            try {
                AssetManager am = context.getAssets();
                InputStream is = am.open(scriptPath);
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader reader = new BufferedReader(isr);
                String line;
                while ((line = reader.readLine()) != null) {
                    this.pageScript += line;
                }
                is.close();
            } catch (Exception ex) {

            }
        }
        return pageScript;
    }

    /**
     * Parses the HTML fragment carried in an event URL and joins the text of every span element.
     * Exceptions, including decoding errors, are dropped without any callback.
     */
    public void parseResult(String result, boolean isFull) {
        try {
            Document doc = Jsoup.parse(result);
            Elements links = doc.select("span");
            String text = "";
            for (Element link : links) {
                // Blank spans add nothing, and every other span is URL-decoded and prefixed with a
                // space. For example, the spans "hello", " " and "world" give " hello world".
                text += link.text().trim().length() > 0 ? " "
                        + URLDecoder.decode(link.text(), "UTF-8") : "";
            }
            // info is updated only when a listener is set. The listener receives the untrimmed
            // text, while info.result holds the trimmed text.
            if (listener != null) {
                this.info.state = ServiceInfo.FINISHED;
                this.info.status = ServiceInfo.OK;
                this.info.result = text.trim();
                listener.onResult(this.serviceId, text, isFull);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * With serviceId 1, source "en", target "zh_TW" and query "good day", the fragment after the
     * base address is #en/zh-TW/good+day, because URLEncoder turns spaces into plus signs.
     */
    public String buildUrl(String sourceLang, String targetLang, String query)
            throws UnsupportedEncodingException {
        String url_format = "https://translate.google.com/#%s/%s/%s";
        return String.format(url_format, mapLanguage(sourceLang, serviceId),
                mapLanguage(targetLang, serviceId),
                URLEncoder.encode(query, "UTF-8"));
    }

    /**
     * Rebuilds the URL from the last translate arguments and returns "" if encoding fails.
     */
    public String currentUrl() {
        try {
            return buildUrl(sourceLang, targetLang, query);
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Only the Google service (id 1) can use the direct API. The query must contain no newline and
     * no '!', must be at most 99 characters, and apiEnabled must be true. A query of 100
     * characters goes to the web page instead.
     */
    public boolean canUseApi(final String query) {
        if (serviceId == 1) {
            if (query.contains("\n"))
                return false;

            if (query.contains("!"))
                return false;
            if (query.length() >= 100)
                return false;
            if (apiEnabled)
                return true;
            return false;
        }
        return false;
    }

    public void translate(String query, String sourceLang, String targetLang) {
        // The arguments are stored before either path runs, so currentUrl reflects this request.
        this.query = query;
        this.sourceLang = sourceLang;
        this.targetLang = targetLang;

        // The API path maps the language codes here and returns without touching the WebView.
        if (canUseApi(query)) {
            TranslateTask task = new TranslateTask();
            DictBoxUtils.executeParallel(task,
                new String[]{query, mapLanguage(sourceLang, serviceId),
                        mapLanguage(targetLang, serviceId)});
                return;
        }
        // fall back to the translate web page, read back through an injected script
        try {
            // The WebView and its clients are created on the first page-based request only and are
            // reused by every later one.
            if (webView == null) {
                webView = new WebView(context);
                WebSettings websettings = webView.getSettings();
                websettings.setJavaScriptEnabled(true);
                websettings
                        .setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10.9; rv:25.0) Gecko/20100101 Firefox/25.0");

                webView.setWebChromeClient(new WebChromeClient());
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // The script is injected as an immediately invoked function only into
                        // pages under googleUrl, which skips the about:blank loads.
                        if (url.startsWith(googleUrl)) {
                            webView.loadUrl("javascript:(" + readScript()
                                    + ")()");
                        }
                    }

                    // This overload also reports subresource errors, so only main-frame failures
                    // end the translation.
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        super.onReceivedError(view, request, error);
                        if (listener != null && request.isForMainFrame()) {
                            info.state = ServiceInfo.FINISHED;
                            info.result = context
                                    .getString(R.string.msg_translate_fail);
                            info.status = ServiceInfo.ERROR;
                            listener.onFailed(serviceId);
                        }
                    }

                    // This older overload treats any load error it receives as a failed
                    // translation.
                    @Override
                    public void onReceivedError(WebView view, int errorCode,
                                                String description, String failingUrl) {

                        super.onReceivedError(view, errorCode, description,
                                failingUrl);
                        if (listener != null) {
                            info.state = ServiceInfo.FINISHED;
                            info.result = context
                                    .getString(R.string.msg_translate_fail);
                            info.status = ServiceInfo.ERROR;
                            listener.onFailed(serviceId);
                        }
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view,
                                                            String url) {

                        // Event URLs are consumed by returning true, so the WebView does not
                        // navigate. The prefix is stripped and the rest is parsed as HTML:
                        // onLoaded results are final and onDivContentChange results are partial.
                        if (url.contains("dbevent://onLoaded")) {
                            url = url.replace("dbevent://onLoaded&", "");
                            parseResult(url, true);
                        } else if (url.contains("dbevent://onDivContentChange")) {
                            url = url.replace("dbevent://onDivContentChange&",
                                    "");
                            parseResult(url, false);
                        } else {
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                        return true;
                    }
                });
            }
            // The URL is built before the start callback, so an encoding failure jumps to the
            // catch below and onStarted never fires.
            String url = buildUrl(sourceLang, targetLang, query);
            if (listener != null)
            {
                this.info.state = ServiceInfo.STARTED;
                listener.onStarted(serviceId);
            }
            // Stops any pending load and blanks the view before the new URL loads. clearView is
            // used below API 18 and about:blank from API 18 on.
            webView.stopLoading();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
                webView.clearView();
            } else {
                webView.loadUrl("about:blank");
            }
            webView.loadUrl(url);
        } catch (Exception ex) {
        }

    }

    /**
     * Runs one direct API request off the main thread. The AsyncTask runs onPreExecute and
     * onPostExecute on the main thread, where they update info and the listener.
     */
    public class TranslateTask extends AsyncTask {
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

        /**
         * params holds the query and the already mapped source and target codes, in that order.
         */
        protected String fetch(String[] params) {
            query = params[0];
            sourceLang = params[1];
            targetLang = params[2];
            String url = "";
            String data = "";
            url += "https://clients4.google.com/translate_a/t?&client=dict-chrome-ex&sl=%s&tl=%s&tbb=1&q=%s";
            String qEncoded = "";
            // If encoding fails, the query is sent as an empty string.
            try {
                qEncoded = URLEncoder.encode(query, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            url = String.format(url, sourceLang, targetLang, qEncoded);

            try {

                // Sends an empty POST body. The reply is read as JSON, and only the trans text of
                // the first sentences entry is kept.
                data = DictBoxUtils.postUrl(url, "", true);
                if (data != null && !data.equals("")) {
                    JSONObject json = new JSONObject(data);
                    JSONArray sentences = json.optJSONArray("sentences");
                    if (sentences != null && sentences.length() > 0) {
                        JSONObject object = sentences.optJSONObject(0);
                        if (object != null) {
                            result = object.optString("trans");
                        }
                    }
                    // A non-empty reply yields a string even when it has no sentences, and in that
                    // case the string is "". An empty reply or any exception yields null.
                    return result;
                }
            } catch (Exception ex) {
            }
            return null;
        }


        protected void showResult(String result) {
            info.state = ServiceInfo.FINISHED;
            // Only null counts as a failure here, so an empty translation is still reported as OK.
            if (result != null) {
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
