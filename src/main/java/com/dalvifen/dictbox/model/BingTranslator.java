/*
 * Translator for the Bing translator web page: buildUrl puts the mapped source and target codes
 * and the text into the page's query string, and parseResult treats its input as URL-encoded text,
 * decodes it and reports it as the finished translation. translate defers to the base class
 * unchanged.
 */
package com.dalvifen.dictbox.model;

import android.content.Context;

import com.dalvifen.dictbox.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class BingTranslator extends BaseTranslator {

    public BingTranslator(Context _context) {
        super(_context);
        googleUrl = "http://www.bing.com";
        scriptPath = "js/observer.js";
        // Service id 2 matches the ServiceInfo created in initInfo.
        serviceId = 2;
        apiEnabled = false;
    }

    @Override
    void initInfo() {
        info = new ServiceInfo("Microsoft Translator", 2, R.drawable.ic_icon_bing);
    }

    @Override
    public String buildUrl(String fromLang, String toLang, String text) throws UnsupportedEncodingException {


        // URLEncoder form-encodes the text, so "hi there" becomes hi+there and the query ends with
        // text=hi+there.
        String translateUrl = String.format("http://www.bing.com/translator/?from=%s&to=%s&text=%s", mapLanguage(fromLang, serviceId), mapLanguage(toLang, serviceId), URLEncoder.encode(text, "UTF-8"));
        return translateUrl;
    }

    @Override
    public void parseResult(String htmlResult, boolean useCache) {
        // A null input is ignored without touching info or calling the listener.
        if (htmlResult != null) {

            try {

                // The whole input is decoded as UTF-8; a malformed percent escape throws, the
                // exception is caught, and nothing is reported.
                String decoded = URLDecoder.decode(htmlResult, "UTF-8");
                // info changes and the callback happen only with a listener set; info.result keeps
                // the trimmed text.
                if (listener != null && decoded != null) {

                    info.state = ServiceInfo.FINISHED;
                    info.status = ServiceInfo.OK;
                    info.result = decoded.trim();
                    listener.onResult(serviceId, decoded, useCache);
                }


            } catch (Exception e) {

            }
        }
    }

    @Override
    public void translate(String text, String fromLang, String toLang) {
       super.translate(text, fromLang, toLang);
    }
}
