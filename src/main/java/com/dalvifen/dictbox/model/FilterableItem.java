package com.dalvifen.dictbox.model;

/**
 * A list entry that narrows what it shows to the given filter text.
 */
public interface FilterableItem {
    void applyFilter(String filter);
}
