/*
 * Dictionary with no local data: it opens nothing, finds no words and reads no entries. Its
 * meaning is an HTML placeholder div tagged with its dictionary id. isEnabled is true, so isOnline
 * reports it as asynchronous. lookupAsync calls the callback straight away, on the calling thread,
 * with null data.
 */
package com.dalvifen.dictbox;

import com.googlecode.bribenor.stardict.Location;

import java.util.ArrayList;
import java.util.List;

public class NullDictionary extends DictionaryBase {

    @Override
    public void open() {
    }

    @Override
    public List findWords(String word) {
        // Delegates to lookupWords, so overriding lookupWords also changes what findWords returns.
        return lookupWords(word);
    }

    @Override
    public String readWord(int index, Location location) {
        return null;
    }

    @Override
    public String getMeaning(String word) {
        // The meaning is the placeholder that the asynchronous result fills in later.
        return getDefinitionHtml(word);
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getDictionaryId() {
        return "";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public String getDefinitionHtml(String word) {
        return getDefinitionTemplate(word);
    }

    /**
     * An element with the id "<dict id>-def" that the meaning page fills with the result.
     */
    public String getDefinitionTemplate(String word) {
        // The img has no src yet; its width is limited to 95% and its height to 300 px.
        return "<div style='text-align:left' id='__DICTID__-def'> <img style='max-width:95%; max-height:300px'  class='db' /> </div>".replace("__DICTID__", getDictId());
    }

    public ArrayList<String> lookupWords(String text) {
        return new ArrayList<String>();
    }

    public void lookupAsync(String text, final NullDictionary.LookupCallback listener) {
        // Only the detailed callback is called, with null data and fromLocalFirst set to false;
        // onLookupResult is never called here.
        listener.onLookupResultDetailed(this, text, null, false);
    }

    public interface LookupCallback {
        void onLookupResult(NullDictionary dict, String text);

        void onLookupResultDetailed(NullDictionary dict, String text, Object data, boolean fromLocalFirst);
    }
}
