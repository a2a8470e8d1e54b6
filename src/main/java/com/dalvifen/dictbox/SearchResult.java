package com.dalvifen.dictbox;

import java.util.List;

/**
 * One downloadable dictionary of the server list: its download url, title and dictionary ids.
 */
public class SearchResult {
	public String downloadUrl;
	public String title;
	public List<String> dictIds;
	
}
