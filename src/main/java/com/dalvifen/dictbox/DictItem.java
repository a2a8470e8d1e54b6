/*
 * Holds one word entry keyed by a string and tied to a DictionaryBase, and exposes it through
 * WordItem. Equality and hashing use the exact key, but ordering ignores case, so "Apple" and
 * "apple" compare as 0 yet are not equal. Most interface getters return fixed values (0, "", false
 * or null); only key, checked, code and deletable hold per-item state.
 */
package com.dalvifen.dictbox;

public class DictItem implements WordItem, Comparable {
    public String key;
    public boolean checked = false;
    public String code = "", name;
    public DictionaryBase dict;
    public boolean deletable = false;

    @Override
    public int compareTo(Object another) {
        // The argument must be a DictItem; any other type fails the cast with ClassCastException.
        return compareIgnoreCase((DictItem) another);
    }

    public DictItem(String key, DictionaryBase dict) {
        this.key = key;
        this.dict = dict;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the key is compared, so two items with the same key from different dictionaries are
        // equal.
        DictItem di = (DictItem) obj;

        return key.equals(di.key);
    }

    @Override
    public int hashCode() {
        // Agrees with equals, which also uses only the key, so hash-based collections treat
        // same-key items as duplicates.
        return key.hashCode();
    }

    public int compareIgnoreCase(DictItem o) {
        return key.compareToIgnoreCase(o.key);
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getWord() {
        // The word and the key are the same string.
        return key;
    }

    /**
     * The "Translate online" row is the one item made checked.
     */
    @Override
    public boolean isTranslateItem() {
        return checked;
    }

    @Override
    public boolean getDeletable() {
        return deletable;
    }


    @Override
    public int getCount() {
        return 0;
    }


    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public void setChecked(boolean checked) {

    }

    @Override
    public boolean getChecked() {
        return checked;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String isBuiltin() {
        return null;
    }

    @Override
    public String getIconName() {
        return null;
    }

    @Override
    public String getLanguage() {
        return null;
    }

    @Override
    public String isHidden() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }

}
