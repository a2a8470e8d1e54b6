/*
 * Adapts a BaseTranslator to the dictionary interface of NullDictionary. lookupAsync saves the
 * query and callback, clears the last translation and starts the request. The translator's
 * onStarted, onFailed and onResult calls are then passed on to that callback. onResult passes on
 * only non-empty text that differs from the last translation, so a repeated result is reported
 * once. getDefinitionHtml returns a placeholder div whose id is built from the dictionary id, and
 * translate returns the same placeholder.
 */
package com.dalvifen.dictbox;

import android.content.Context;

import com.dalvifen.dictbox.model.BaseTranslator;

public class OnlineTranslator extends NullDictionary implements BaseTranslator.TranslateListener {
    BaseTranslator service;
    public String sourceLang = "en";
    public String targetLang = "en";
    public String query = "";
    public String translation = "";
    NullDictionary.LookupCallback callback;

    public OnlineTranslator(Context ctx, String src, String tgt) {
        sourceLang = src;
        targetLang = tgt;
        service = new BaseTranslator(ctx);
        // The flag is set before the listener is attached and before any translate call.
        service.apiEnabled = false;
        service.setListener(this);

    }

    @Override
    public void onStarted(int requestId) {
        // When translation starts, the callback gets the plain result with the query text, before
        // any translation exists.
        if(callback != null)
            callback.onLookupResult(this, query);
    }

    @Override
    public void onFailed(int requestId) {
        if(callback != null) {
            // A null text with false reports the failure for the current query.
            callback.onLookupResultDetailed(this, query, null, false);
        }
    }


    @Override
    public void onResult(int requestId, String result, boolean finished) {
        // For results "Hel", "Hello", "Hello", the first two are reported and the third is dropped
        // because it equals the stored translation.
        if (result != null && result.length() > 0 && result.equals(translation) == false) {
            translation = result;
            if (callback != null) {
                // result is already non-null here, so the flag passed is always true.
                callback.onLookupResultDetailed(this, query, result, result != null);
            }
        }
    }

    @Override
    public void lookupAsync(String query, LookupCallback callback) {
        // A new lookup replaces query and callback, so a late result from an earlier request is
        // reported under the new query; its first result is reported even if it equals the last.
        this.query = query;
        this.callback = callback;
        this.translation = "";
        service.translate(query, sourceLang, targetLang);
    }


    /**
     * The meaning shown at once: the placeholder that lookupAsync's result fills in.
     */
    public String translate(String word) {
        return getDefinitionHtml(word);
    }

    @Override
    public String getDisplayName() {
        // Both fields start as "en", but the constructor can set them to null, and this test then
        // chooses the generic name.
        if(sourceLang != null && targetLang != null) {
            return "Translate " + DictBoxUtils.getLocaleDisplayName(sourceLang) + " to " + DictBoxUtils.getLocaleDisplayName(targetLang);
        }
        return  "Online Translator";
    }
    @Override
    public String getDictId() {
        return "online_translator";
    }
    @Override
    public String getDefinitionHtml(String result) {
        // The argument does not change the output; for this class the id becomes
        // "online_translator-def".
        return "<div style='text-align:left' id='__DICTID__-def'> <img style='max-width:95%; max-height:300px'  class='db' /> </div>".replace("__DICTID__", getDictId());
    }


}
