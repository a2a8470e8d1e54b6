package com.dalvifen.dictbox;

import com.googlecode.bribenor.stardict.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Placeholder dictionary that always reports itself enabled but never finds any words or text.
 */
public class NullDictionary extends DictionaryBase {

    @Override
    public void a() {
    }

    @Override
    public List a(String word) {
        return lookupWords(word);
    }

    @Override
    public String a(int index, Location location) {
        return null;
    }

    @Override
    public String d(String word) {
        // Returns a bare format string rather than content, so callers formatting with it keep the
        // word unchanged.
        return "%s";
    }

    @Override
    public String e() {
        return "";
    }

    @Override
    public String f() {
        return "";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public ArrayList<String> lookupWords(String text) {
        ArrayList<String> arr = new ArrayList<String>();
        return arr;
    }

    /**
     * Answers synchronously on the calling thread with null data; listener must not be null.
     */
    public void lookupAsync(String text, final NullDictionary.LookupCallback listener) {
        listener.onLookupResultDetailed(this, text, null, false);
    }

    public interface LookupCallback {
        void onLookupResult(NullDictionary dict, String text);

        void onLookupResultDetailed(NullDictionary dict, String text, Object data, boolean fromLocalFirst);
    }
}
