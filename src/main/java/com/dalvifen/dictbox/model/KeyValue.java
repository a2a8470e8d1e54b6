/*
 * Pairs a key string with a value, which the constructor receives as title.
 */
package com.dalvifen.dictbox.model;

public class KeyValue {

	public KeyValue(String key, String title) {
		super();
		this.key = key;
		this.value = title;
	}
	public String key;
	public String value;
}
