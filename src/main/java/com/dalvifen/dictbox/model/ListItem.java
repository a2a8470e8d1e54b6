/*
 * Base row of a mixed list, exposing a view type that subclasses set or compute; it stays 0 unless
 * set.
 */
package com.dalvifen.dictbox.model;

public class ListItem {
	int viewType;

	public int getViewType() {
		return viewType;
	}
}
