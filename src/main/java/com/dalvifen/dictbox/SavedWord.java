/*
 * A word saved by the user, with Gson-mapped fields for its text, count, timestamps, notes,
 * languages and translations, plus the WordItem accessors lists use to show it. Null fields are
 * turned into "" by the getters, so callers can compare and display them without null checks.
 * Identity is word plus source and destination language, while sorting uses the word alone.
 */
package com.dalvifen.dictbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SavedWord implements WordItem, Comparable {
	@Expose
	@SerializedName("word")
	public String word;

	@Expose
	@SerializedName("count")
	public int count;

	@Expose
	@SerializedName("creation-date")
	public String creationDate;

	@Expose
	@SerializedName("creation-date-ext")
	public String creationDateExt;

	@Expose
	@SerializedName("notes")
	public String notes;

	@Expose
	@SerializedName("dest-lang")
	public String destLang;

	@Expose
	@SerializedName("source-lang")
	public String sourceLang;

	@Expose
	@SerializedName("bing-trans")
	public String bingTrans;

	@Expose
	@SerializedName("meaning")
	public String meaning;

	private boolean selected;
	
	public boolean marked;

	/**
	 * Both timestamps come from the same Date, so they agree down to the second; the Ext form adds
	 * milliseconds and is the one getDate prefers.
	 */
	public SavedWord(String word) {
		count = 1;
		selected = false;
		marked = false;
		this.word = word;
		Date now = new Date();
		this.creationDate = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
				.format(now);
		this.creationDateExt = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS")
				.format(now);

	}

	/**
	 * Map of only word, count, creation date and, when non-empty, notes; languages, translations
	 * and the millisecond timestamp are left out.
	 */
	public Map toMap() {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("word", word);
		map.put("count", count);
		map.put("creation-date", creationDate);
		if (notes != null && notes.length() > 0)
			map.put("notes", notes);

		return map;
	}

	/**
	 * Parses only the second-precision creationDate format; an unparsable string gives null.
	 */
	public static Date parseCreationDate(String creationDate) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

		Date formattedDate = null;
		try {
			formattedDate = format.parse(creationDate);

		} catch (ParseException e) {

		}
		return formattedDate;

	}

	public int compareByWord(SavedWord item) {
		return this.word.compareTo(item.word);
	}

	@Override
	public String toString() {
		return "(" + "word: " + this.word + " | " + "date: "
				+ this.creationDate + ")";
	}

	/**
	 * Orders by word text alone with String.compareTo, which is case-sensitive: "Apple" sorts
	 * before "apple".
	 */
	@Override
	public int compareTo(Object another) {
		SavedWord item = (SavedWord) another;
		return this.compareByWord(item);
	}
	
	/**
	 * Equal words with different language pairs are different items; hashCode uses only the word,
	 * so equal items still share a hash.
	 */
	@Override
	public boolean equals(Object obj) {
		SavedWord item = (SavedWord) obj;
		return item.word.equals(word) && item.getSourceLang().equals(getSourceLang()) &&  item.getDestLang().equals(getDestLang())  ;
	}
	
	@Override
	public int hashCode() {
		return word.hashCode();
	}
	
	@Override
	public String getWord() {
		return word;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public String getDate() {
		if(creationDateExt != null && !creationDateExt.equals(""))
			return creationDateExt;
		else if(creationDate != null)
			return creationDate;
		else
			return "";
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	@Override
	public String getSubtitle() {
		return null;
	}

	@Override
	public String getNotes() {
		if(notes != null && !notes.equals(""))
			return notes;
		else
			return "";
	}
	
	/**
	 * Makes the notes HTML-ready: a leading tab and each newline replaced with <br/>; empty notes
	 * stay "".
	 */
	public String formatNotes()
	{
		String content = this.getNotes();	
		if(!content.equals(""))
		{
			content = "\t" + notes.replace("\n", "<br/>");
		}
		return content;
	}

	@Override
	public String getSourceLang() {
		return (sourceLang == null) ? "" : sourceLang;
	}

	@Override
	public String getDestLang() {
		return (destLang == null) ? "" : destLang;
	}

	public String getBingTrans() {
		return (bingTrans == null) ? "" : bingTrans;
	}

	@Override
	public String getMeaning() {
		return (this.meaning == null) ? "" : this.meaning;
	}

	/**
	 * Notes win over meaning; with neither set the result is "".
	 */
	@Override
	public String getDetailText() {

		return (this.notes != null && this.notes.length() > 0) ? this.notes
				: ((this.meaning != null) ? this.meaning : "");
	}
	
	@Override
	public boolean isMarked() {
		return this.marked;
	}

}
