/*
 * Holds the parameters of one lookup: word or text, source and target languages, a numeric id, and
 * a target list and an extras map that start as null. Unset strings default to empty rather than
 * null.
 */
package com.dalvifen.dictbox.model;

import com.dalvifen.dictbox.WordList;

import java.util.Map;

public class SearchQuery {
	public SearchQuery(long id) {
		super();
		this.id = id;
	}

	public String word = "";
	public String targetLang = "";
	public String sourceLang = "";
	public String text = "";
	public String language = "";
	public WordList target;
	public long id;
	public Map extras;

	public SearchQuery(String word) {
		super();
		this.word = word;
	}

	public SearchQuery(String word, String sourceLang, String targetLang) {
		super();
		this.word = word;
		this.sourceLang = sourceLang;
		this.targetLang = targetLang;
	}


}
