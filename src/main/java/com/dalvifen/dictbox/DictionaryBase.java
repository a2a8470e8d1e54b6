/*
 * StarDict dictionary that adds localized titles, a suggestion list, and ordering and flags stored
 * through DictionaryManager and app preferences. Comparing two dictionaries subtracts their
 * DictionaryManager order values, so sorting puts the lowest order first. isOnline follows
 * isEnabled, which is false here; subclasses that answer asynchronously override isEnabled.
 */
package com.dalvifen.dictbox;

import com.googlecode.bribenor.stardict.StarDict;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DictionaryBase extends StarDict implements Comparable {

	List<String> suggestions = new ArrayList<String>();

	@Override
	public int compareTo(Object another) {
		// Comparable is used raw, so comparing with anything other than a DictionaryBase throws
		// ClassCastException.
		return compareByRank((DictionaryBase) another);
	}

	public DictionaryBase() {
		initLocalizedNames();
	}

	public DictionaryBase(String filename, boolean open) {
		super(filename, open);
		initLocalizedNames();
	}

	void initLocalizedNames() {
		// Titles are rewritten only when the app's dictionary language is exactly "vi" and the
		// device locale's language contains "vi"; a dictionary without a display name is left
		// alone.
		if (getDisplayName() == null)
			return;
		String localeLanguage = Locale.getDefault().getLanguage();
		if (DictBoxApp.getInstance().getDictLanguage().equals("vi") && localeLanguage.indexOf("vi")>=0) {
			setTitle(getDisplayName().replace("English Vietnamese Dictionary",
					"Anh Việt"));
			setTitle(getDisplayName().replace(
					"Vietnamese English Dictionary", "Việt Anh"));
			setTitle(getDisplayName().replace(
					"English Dictionary", "Anh Anh"));
			setTitle(getDisplayName().replace(
					"Vietnamese - Vietnamese", "Việt Việt"));
			setTitle(getDisplayName().replace(
					"Image Search", "Hình Ảnh"));
			setTitle(getDisplayName().replace(
					"User Notes", "Ghi Chú"));
			setTitle(getDisplayName().replace("English to Vietnamese with Synonyms",
					"AV Tóm Tắt"));
			setTitle(getDisplayName().replace("Vietnamese to English with Synonyms",
					"VA Tóm Tắt"));
		}

	}

	public void setSuggestions(List<String> suggestions) {
		this.suggestions = suggestions;
	}

	public List<String> getSuggestions() {
		return suggestions;
	}

	public int compareByRank(DictionaryBase another) {
		// 0: smallest valued sorted to the top
		return DictionaryManager.getInstance().dictOrder(this) - DictionaryManager.getInstance().dictOrder(another);

	}

	/**
	 * The bookmark flag is stored as the manager's disabled flag, keyed by getDictId().
	 */
	public boolean isBookmarked() {
		return DictionaryManager.getInstance().isDisabled(getDictId());
	}

	public void setBookmarked(boolean bookmarkedStatus) {
		DictionaryManager.getInstance().setDisabled(this, bookmarkedStatus);
	}

	public int getRank() {
		return DictionaryManager.getInstance().dictOrder(this);
	}

	public void setSortOrder(Integer sort) {
		if (sort == null) {
			DictBoxApp.putPreference(this.getSortKey(), null);
		} else {
			// Stores the value under this dictionary's order key, which comes from
			// DictionaryManager using getDictId.
			DictBoxApp.putPreference(this.getSortKey(), sort);
		}
	}

	public String getSortKey() {
		return DictionaryManager.getInstance().orderKey(getDictId());
	}

	public boolean isEnabled() {
        // Fixed at false, so plain dictionaries are not online; NullDictionary overrides this to
        // return true.
        return false;
	}

	/** An asynchronous dictionary, answering through lookupAsync. */
	public boolean isOnline() {
		return isEnabled();
	}
}
