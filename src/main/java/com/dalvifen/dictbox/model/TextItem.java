/*
 * A list row with the fixed view type 3 that carries no data of its own.
 */
package com.dalvifen.dictbox.model;

public class TextItem extends ListItem {
    public TextItem(){
        viewType = 3;
    }
}
