/*
 * Translator for the Baidu web translator page: buildUrl encodes the source, target and text into
 * the page's fragment, and parseResult pulls the translated text out of page HTML handed to it.
 * Language codes are remapped through a JSON table read from assets during construction; langMap
 * stays null until loadLangs runs, so mapLanguage and buildUrl depend on that constructor step.
 * translate only defers to the base class.
 */
package com.dalvifen.dictbox.model;

import android.content.Context;
import android.net.Uri;

import com.dalvifen.dictbox.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BaiduTranslator extends BaseTranslator {
    public BaiduTranslator(Context _context) {
        super(_context);
        // serviceId 3 matches the id passed to ServiceInfo in initInfo.
        googleUrl = "https://fanyi.baidu.com";
        scriptPath = "js/combo_baidu.js";
        serviceId = 3;
        // Must run before any URL is built, since mapLanguage dereferences langMap.
        loadLangs();
        apiEnabled = false;
    }

    JSONObject langMap;

    @Override
    void initInfo() {
        info = new ServiceInfo("Baidu Translate", 3, R.drawable.ic_icon_baidu);
    }

    @Override
    public String mapLanguage(String lang, int serviceId) {
        // Looks the code up in the asset table and falls back to the code itself, so an unmapped
        // code such as en passes through unchanged; serviceId is ignored.
        return langMap.optString(lang, lang);
    }

    /**
     * Joins the asset's lines without separators and parses the result as one JSON object. On any
     * failure, such as a missing asset or bad JSON, langMap becomes an empty object and every code
     * maps to itself.
     */
    private void loadLangs() {
        try {
            String str="";
            InputStream is = context.getAssets().open("js/baidulangs.json");

            InputStreamReader is_reader = new InputStreamReader(is);

            BufferedReader reader = new BufferedReader(is_reader);
            String line;
            while ((line= reader.readLine())!=null) {
                str += line;
            }
           is.close();
            langMap = new JSONObject(str);
        } catch (Exception e) {
            langMap = new JSONObject();
        }

    }


    @Override
    public String buildUrl(String fromLang, String toLang, String text) throws UnsupportedEncodingException {


        String translateUrl = String.format("https://fanyi.baidu.com/#%s/%s/%s", mapLanguage(fromLang, serviceId), mapLanguage(toLang, serviceId), Uri.encode(text));
        return translateUrl;
    }


    @Override
    public void parseResult(String htmlResult, boolean useCache) {
        try {

            Document googleDocumentResult = Jsoup.parse(htmlResult);
            // Scans every p element and keeps only those whose class attribute equals this exact
            // string, so the same classes in another order, or with one more class, are skipped.
            Elements mainTag  = googleDocumentResult.select("p");
            String result = "";
            for (Element element: mainTag) {
                if (element.attr("class") != null && element.attr("class").equals("ordinary-output target-output clearfix")) {
                    if (element.text().trim().length() > 0) {
                        // Each non-blank match is URL-decoded and appended after a space, so two
                        // blocks "a" and "b" build " a b" before trimming.
                        result += " " + URLDecoder.decode( element.text(), "UTF-8");

                    }
                }
            }
            // info is updated only when a listener is registered; with no listener the parsed text
            // is discarded.
            if (listener != null) {

                info.state = ServiceInfo.FINISHED;
                info.status = ServiceInfo.OK;
                info.result = result.trim();
                listener.onResult(serviceId, result, useCache);
            }


        } catch (Exception e) {

        }

    }

    @Override
    public void translate(String text, String fromLang, String toLang) {
       super.translate(text, fromLang, toLang);
    }
}
