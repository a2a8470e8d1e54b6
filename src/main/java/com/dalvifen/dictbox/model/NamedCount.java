/*
 * Pairs a text label with an integer count.
 */
package com.dalvifen.dictbox.model;

public class NamedCount {
	public NamedCount(String label, int count) {
		super();
		this.label = label;
		this.count = count;
	}

	public int count;
	public String label;
}
