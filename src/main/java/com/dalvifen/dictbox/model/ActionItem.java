/*
 * Plain holder that pairs a display name with an integer code; the no-argument constructor leaves
 * name empty and code zero.
 */
package com.dalvifen.dictbox.model;

public class ActionItem {

    public String name = "";
	public int code;

	public ActionItem() {

	}

    public ActionItem(String name, int code) {
        this.name = name;
        this.code = code;

    }
}
