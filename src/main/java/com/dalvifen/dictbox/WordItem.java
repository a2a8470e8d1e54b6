package com.dalvifen.dictbox;

/**
 * A row of a word list: a suggestion (DictItem) or a saved word (SavedWord). What only one of
 * them has answers here with a plain default.
 */
public interface WordItem {

    String getWord();

    int getCount();

    String getSubtitle();

    boolean isSelected();

    default String getKey() {
        return getWord();
    }

    default boolean getDeletable() {
        return false;
    }

    default void setChecked(boolean checked) {
    }

    default boolean getChecked() {
        return false;
    }

    default String getCode() {
        return "";
    }

    default String isBuiltin() {
        return null;
    }

    default String getIconName() {
        return null;
    }

    default String getLanguage() {
        return null;
    }

    default String isHidden() {
        return null;
    }

    default String getUrl() {
        return null;
    }

    default boolean isTranslateItem() {
        return false;
    }

    default String getDate() {
        return "";
    }

    default void setSelected(boolean selected) {
    }

    default boolean isReadOnly() {
        return false;
    }

    default String getNotes() {
        return "";
    }

    default String getSourceLang() {
        return "";
    }

    default String getDestLang() {
        return "";
    }

    default String getMeaning() {
        return "";
    }

    default String getDetailText() {
        return "";
    }

    default boolean isMarked() {
        return false;
    }
}
