package com.dalvifen.dictbox;

import java.util.List;

/**
 * Data holder for one lookup result: a headword, its pronunciation and its translations.
 */
public class SearchResult {
	public String headword;
	public String pronunciation;
	public List<String> translations;
	
}
