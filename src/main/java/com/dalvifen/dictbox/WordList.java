/*
 * Keeps an ordered in-memory list of saved words, each with a count, notes, creation dates and
 * language codes, and writes it to a JSON file. Re-added words are removed and appended, so list
 * order follows the latest addition, and addWordWithDetails trims the front once the list passes
 * 10000 entries. Add and remove paths that record actions post them as notificationWordListChanged
 * events on EventBus. Between beginGroup and endGroup these actions are queued in pendingActions
 * and flushed as one event, unless the call's record or verified flag is false. List access mostly
 * synchronizes on the instance, while group state uses groupLock and save uses saveLock.
 */
package com.dalvifen.dictbox;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dalvifen.dictbox.model.SearchQuery;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;

public class WordList {
	/**
	 * Later entries are the more recently added ones; index 0 is the one dropped when the list
	 * grows past its limit.
	 */
	@Expose
	@SerializedName(value = "list")
	public List<SavedWord> items;

	/**
	 * Only the removeWordAtAndRecord, insertWordEntry and addWordWithDetails paths set this;
	 * addWord, updateWord and the other plain edits leave it as is, so their changes reach disk
	 * only through a forced save or a later flagged change.
	 */
	public boolean modified;

	@Expose
	@SerializedName(value = "name")
	public String name;

	@Expose
	@SerializedName(value = "file-name")
	public String fileName;

	/**
	 * Both locks are string literals, which Java interns, so every WordList instance shares the
	 * same two monitors.
	 */
	String saveLock = "lock";
	String groupLock = "lock_group_action_list";

	/**
	 * secondFormat fills creationDate and millisFormat fills creationDateExt from the same Date.
	 */
	SimpleDateFormat secondFormat;
	SimpleDateFormat millisFormat;

	/**
	 * Action maps queued while a group is open; endGroup drains them into a single event.
	 */
	public List<Map> pendingActions;

	/**
	 * Nesting count for beginGroup and endGroup; recorded actions are posted at once only while it
	 * is 0.
	 */
	public int groupDepth;

	public WordList() {
		items = new ArrayList<SavedWord>();
		name = "";
		fileName = "";
		pendingActions = new ArrayList<Map>();
		secondFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		millisFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");
	}

	public WordList(String name) {
		items = new ArrayList<SavedWord>();
		this.name = name;
		this.fileName = name;
		pendingActions = new ArrayList<Map>();
		secondFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		millisFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");
	}

	String getDisplayName() {
		// the "Bookmarks" list is shown as "Starred"
		if (name.equals("Bookmarks")) {
			return "Starred";
		}
		return name;
	}

	/**
	 * Returns a shallow copy made under the lock, so callers can iterate while other threads edit
	 * the list; the SavedWord objects themselves are shared.
	 */
	public synchronized List<SavedWord> getItems() {
		return (List<SavedWord>) ((ArrayList<SavedWord>) items).clone();
	}

	/**
	 * Re-adding an existing word moves it to the end with its count raised by one; for example, a
	 * word at count 3 becomes a new last entry at count 4.
	 */
	public synchronized void addWord(String txt) {
		if (txt.length() > 0) {
			SavedWord item = new SavedWord(txt);
			int idx = items.indexOf(item);
			int count = 1;
			if (idx >= 0) {
				SavedWord existing = items.get(idx);
				count = existing.count + 1;
				items.remove(idx);
			}

			item.count = count;
			items.add(item);
		}
	}

	/**
	 * Unlike addWord, an existing match stays where it is with its count untouched, and a new
	 * entry is appended without setting count.
	 */
	public synchronized void addWordIfMissing(String txt) {
		if (txt.length() > 0) {
			SavedWord item = new SavedWord(txt);
			int idx = items.indexOf(item);
			if (idx < 0) {
				items.add(item);
			}
		}
	}

	/**
	 * Same move-to-end and count rule as addWord, but the new entry carries the given notes and
	 * the old entry's notes are dropped.
	 */
	public synchronized void addWordWithNote(String txt, String notes) {
		if (txt.length() > 0) {
			SavedWord item = new SavedWord(txt);
			item.notes = notes;
			int idx = items.indexOf(item);
			int count = 1;
			if (idx >= 0) {
				SavedWord existing = items.get(idx);
				count = existing.count + 1;
				items.remove(idx);
			}

			item.count = count;
			items.add(item);
		}
	}

	/**
	 * Returns true when the list changed. An absent word is appended with count 1. A present word
	 * is replaced by a new entry at the end with its count plus one when force is true, or when
	 * updateNote is true, in which case the old notes are kept if non-empty. Otherwise nothing
	 * changes and false is returned.
	 */
	public synchronized boolean updateWord(String txt, String meaning,
			String notes, String sourcelang, String destlang, boolean force,
			boolean updateNote) {
		boolean result = false;
		if (txt.length() > 0) {
			SavedWord item = new SavedWord(txt);
			item.meaning = meaning;
			item.notes = notes;
			if (updateNote) {
				item.bingTrans = meaning;
			}
			item.sourceLang = sourcelang;
			item.destLang = destlang;
			int idx = items.indexOf(item);
			if (idx >= 0) {
				SavedWord existing = items.get(idx);
				int count = existing.count + 1;
				if (force) {
					items.remove(idx);
					item.count = count;
					items.add(item);
					result = true;
				} else {
					if (updateNote) {
						// Existing non-empty notes win over the notes passed in when the update is
						// not forced.
						if (existing.getNotes().length() > 0) {
							item.notes = existing.notes;
						}
						items.remove(idx);
						item.count = count;
						items.add(item);
						result = true;
					}
				}
			} else {
				item.count = 1;
				items.add(item);
				result = true;
			}
		}

		return result;
	}

	/**
	 * Returns the stored notes of the matching entry, or an empty string when the text is empty or
	 * no entry matches.
	 */
	public String getWordDetail(String txt, String meaning, String sourcelang,
			String destlang) {
		if (txt.length() > 0) {
			SavedWord item = new SavedWord(txt);
			item.notes = meaning;
			item.sourceLang = sourcelang;
			item.destLang = destlang;
			int idx = items.indexOf(item);
			if (idx >= 0) {
				SavedWord existing = items.get(idx);
				return existing.getNotes();
			}
		}
		return "";
	}

	public synchronized void removeWordWithKeys(String txt,
			String sourceLanguageCode, String destLanguageCode) {
		// The probe carries the language codes; whether they take part in the match depends on
		// SavedWord's equality.
		SavedWord item = new SavedWord(txt);
		item.sourceLang = sourceLanguageCode;
		item.destLang = destLanguageCode;
		int idx = items.indexOf(item);
		if (idx >= 0) {
			items.remove(idx);
		}
	}

	/**
	 * Removes the first equal entry without setting modified or posting any event.
	 */
	public void removeWord(String txt) {
		SavedWord item = new SavedWord(txt);
		items.remove(item);
	}

	public int getCount() {
		return items.size();
	}

	public boolean containsWord(String word) {
		SavedWord item = new SavedWord(word);
		return items.contains(item);
	}

	public boolean hasWord(String word, String sourceLang, String destLang) {
		boolean result = false;
		if (word.length() >= 0) {
			SavedWord item = new SavedWord(word);
			item.sourceLang = sourceLang;
			item.destLang = destLang;
			int idx = items.indexOf(item);
			if (idx >= 0) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Linear scan returning the first entry whose word and both language codes are equal, or null;
	 * the arguments must be non-null because equals is called on them.
	 */
	public SavedWord findWordExact(String word, String sourceLang, String destLang) {
		SavedWord item = null;
		for (int i = 0; i < this.items.size(); i++) {

			if (word.equals(items.get(i).word)
					&& sourceLang.equals(items.get(i).sourceLang)
					&& destLang.equals(items.get(i).destLang)) {
				return items.get(i);
			}

		}
		return item;
	}

	public SavedWord findWord(String word) {
		SavedWord item = null;
		for (int i = 0; i < this.items.size(); i++) {

			if (word.equals(items.get(i).word)) {
				return items.get(i);
			}

		}
		return item;
	}

	/**
	 * A lower-case match is tried only when caseSensitive is false; an exact match at the same
	 * position always wins first.
	 */
	int indexOfWord(String word, boolean caseSensitive) {
		synchronized (this) {
			int index = 0;
			for (SavedWord li : this.items) {
				if (word.equals(li.getWord())) {
					return index;
				}
				// a lower-case comparison is only tried when the flag is false
				if (!caseSensitive) {
					if (word.toLowerCase().equals(li.getWord().toLowerCase())) {
						return index;
					}
				}
				index++;
			}
		}
		return -1;
	}

	SavedWord findWordItem(String word, boolean caseSensitive) {
		synchronized (this) {
			// indexOfWord locks the same monitor again, which Java allows, and holding it here
			// keeps the index valid until items.get.
			int index = indexOfWord(word, caseSensitive);
			if (index > -1)
				return items.get(index);
			else
				return null;
		}
	}

	public void beginGroup() {

		synchronized (this.groupLock) {
			this.groupDepth += 1;
		}

	}

	/**
	 * Each endGroup flushes whatever is queued, including the inner call of a nested group. For
	 * example, beginGroup, removeWordAt(0) and addWordRecorded("x", true) followed by endGroup
	 * post one event whose "word-actions" list holds both maps in that order.
	 */
	public void endGroup() {
		synchronized (this.groupLock) {
			this.groupDepth -= 1;
		}
		// An unmatched endGroup is logged and the depth is clamped back to 0.
		if (this.groupDepth < 0) {
			Log.d("text", "ERROR: too many end group call....");
			this.groupDepth = 0;
		}

		List<Map> actions = null;
		synchronized (this.groupLock) {
			if (this.pendingActions.size() > 0) {
				// The queue is copied and cleared under the lock so the event is posted without
				// holding groupLock.
				actions = (List<Map>) ((ArrayList<Map>) this.pendingActions)
						.clone();
				this.pendingActions.clear();
			}
		}
		if (actions != null && actions.size() > 0) {
			SearchQuery event = new SearchQuery(Config.notificationWordListChanged);
			Map extras = new HashMap();
			extras.put("word-actions", actions);
			event.extras = extras;
			event.target = this;
			EventBus.getDefault().post(event);
		}

	}

	public void removeWordAt(int index) {
		removeWordAtAndRecord(index, null, true);
	}

	/**
	 * Fills extras with the removed entry's toMap fields plus "word-info" and a remove
	 * "word_action", so callers passing their own map can read the removal back. An index out of
	 * range throws from items.get.
	 */
	void removeWordAtAndRecord(int index, Map extras, boolean record) {
		Map wordInfo = null;
		if (extras == null) {
			extras = new HashMap();
		}
		synchronized (this) {
			wordInfo = items.get(index).toMap();

			items.remove(index);
		}
		this.modified = true;
		if (wordInfo != null) {
			extras.putAll(wordInfo);
			extras.put("word-info", wordInfo);
			extras.put("word_action", Config.removeAction);
		}
		// Queued under groupLock, as addWordWithDetails and endGroup do.
		if (this.groupDepth == 0 || !record) {
			// The single action is wrapped in a one-element list so listeners read the same
			// "word-actions" shape as a flushed group.
			SearchQuery event = new SearchQuery(Config.notificationWordListChanged);
			List actions = new ArrayList();
			actions.add(extras);
			Map eventExtras = new HashMap();
			eventExtras.put("word-actions", actions);
			event.extras = eventExtras;
			event.target = this;
			EventBus.getDefault().post(event);
		} else {

			synchronized (this.groupLock) {
				pendingActions.add(extras);
			}
		}
	}

	public void removeWordRecorded(String word) {
		Map extras = new HashMap();
		removeWordWithInfo(word, extras);
	}

	/**
	 * When update is false the removal is posted at once even inside a group; otherwise it may be
	 * queued.
	 */
	public void removeWordNotifying(String word, boolean update) {
		removeWordMatching(word, null, update);
	}

	/**
	 * Removes only the first entry with this word whose getDate equals creationTime; a null
	 * creationTime matches any date.
	 */
	void removeWordMatching(String word, String creationTime, boolean notifying) {
		synchronized (this) {
			for (int i = 0; i < items.size(); i++) {
				if (word.equals(items.get(i).getWord())) {
					boolean valid = false;
					if (creationTime != null
							&& items.get(i).getDate().equals(creationTime)) {
						valid = true;
					}
					if (creationTime == null) {
						valid = true;
					}
					if (valid) {
						removeWordAtAndRecord(i, null, notifying);
						break;
					}
				}
			}

		}

	}

	public void removeWordWithInfo(String word, Map extras) {
		synchronized (this) {
			for (int i = 0; i < items.size(); i++) {
				if (word.equals(items.get(i).getWord())) {
					removeWordAtAndRecord(i, extras, true);
					break;
				}
			}
		}
	}

	public void addWordRecorded(String word, boolean verified) {

		Map extras = new HashMap();
		Map makeupInfo = new HashMap();
		addWordWithDetails(word, null, false, verified, extras, makeupInfo);

	}

	/**
	 * verified is false, so the add and its removal-of-duplicate are posted at once, never queued.
	 */
	public void addWordQuick(String word) {
		Map extras = new HashMap();
		Map makeupInfo = new HashMap();
		addWordWithDetails(word, null, false, false, extras, makeupInfo);
	}

	/**
	 * Replaces any entry with the same word by a new last entry, but posts no add action. The
	 * count carries over unchanged, for example 3 stays 3, or becomes 4 with forceCount; a new
	 * word gets 0 unless extras holds "count". extras must be non-null.
	 */
	public void insertWordEntry(String word, Date creationDate,
			boolean forceCount, boolean record, Map extras, Map makeup) {
		if (word == null || word.length() <= 0) {
			return;
		}

		Date date = creationDate;
		if (date == null) {
			date = new Date();
		}
		String sdate = secondFormat.format(date);
		String edate = millisFormat.format(date);
		SavedWord oldInfo = findWordItem(word, true);
		int count = 0;
		if (oldInfo != null) {
			count = oldInfo.count;
		}

		if (forceCount) {
			count = count + 1;
		} else {
			Object storedCount = extras.get("count");
			if (storedCount != null) {
				count = DictBoxUtils.toInt(storedCount);
			}
		}

		String notes = "";
		Object storedNotes = extras.get("notes");
		if (storedNotes != null) {
			notes = (String) storedNotes;
		}
		// The old entry is removed first through the recording path, so its remove action is still
		// posted or queued and written into makeup.
		removeWordWithInfo(word, makeup);

		SavedWord item = new SavedWord(word);

		item.creationDate = sdate;
		item.creationDateExt = edate;
		item.count = count;
		item.notes = notes;
		synchronized (this) {
			items.add(item);
		}

		modified = true;

	}

	/**
	 * Count rule: an absent word starts at 0, an existing count c becomes c + 1, and forceCount
	 * adds one more, so c = 3 gives 4, or 5 when forced. A "count" in extras replaces this when
	 * not forced, and a stored count of 0 or less is raised to 1.
	 */
	public void addWordWithDetails(String word, Date creationDate,
			boolean forceCount, boolean verified, Map extras, Map makeup) {
		if (word == null || word.length() <= 0) {
			return;
		}

		Date date = creationDate;
		if (date == null) {
			date = new Date();
		}
		String sdate = secondFormat.format(date);
		String edate = millisFormat.format(date);
		SavedWord oldInfo = findWordItem(word, true);
		int count = 0;
		if (oldInfo != null) {
			count = oldInfo.count + 1;
			// An existing entry with count 0 becomes 2, so a re-added word always reaches at least
			// 2.
			if (count == 1) {
				count = 2;
			}
		}

		if (forceCount) {
			count = count + 1;
		} else {
			Object storedCount = extras.get("count");
			if (storedCount != null) {
				count = DictBoxUtils.toInt(storedCount);
			}
		}

		String notes = "";
		Object storedNotes = extras.get("notes");
		if (storedNotes != null) {
			notes = (String) storedNotes;
		}
		removeWordWithInfo(word, makeup);

		Map actionWordData = null;
		// The action data gets a "count" key only when positive, so a new word without a stored
		// count reports none even though its entry is stored with count 1.
		if (count > 0) {
			actionWordData = new HashMap();
			actionWordData.put("word", word);
			actionWordData.put(Config.creationDateKey, sdate);
			actionWordData.put("count", count);
		} else {
			actionWordData = new HashMap();
			actionWordData.put("word", word);
			actionWordData.put(Config.creationDateKey, sdate);

		}
		// Caller extras go last and override the word, date and count keys.
		actionWordData.putAll(extras);

		SavedWord item = new SavedWord(word);

		item.creationDate = sdate;
		item.creationDateExt = edate;
		item.count = count;
		if (item.count <= 0) {
			item.count = 1;
		}
		item.notes = notes;
		synchronized (this) {
			Log.d("text", "mWordCount:" + item.getWord() + "-" + item.getCount());
			items.add(item);
		}

		this.modified = true;

		Map newExtras = new HashMap();
		// makeup first: the removal above wrote its own action into it
		newExtras.putAll(makeup);
		// Writing these after makeup overwrites the removal's "word-info" and "word_action", so
		// the map reports an add while keeping the removed entry's other fields.
		newExtras.put("word-info", actionWordData);
		newExtras.put("word_action", Config.addAction);

		if (this.groupDepth == 0 || !verified) {
			SearchQuery event = new SearchQuery(Config.notificationWordListChanged);
			List actions = new ArrayList();
			actions.add(newExtras);
			Map eventExtras = new HashMap();
			eventExtras.put("word-actions", actions);
			event.extras = eventExtras;
			event.target = this;
			EventBus.getDefault().post(event);

		} else {
			synchronized (this.groupLock) {
				pendingActions.add(newExtras);
			}
		}
		// keep the list at no more than 10000 entries by dropping the oldest
		boolean overLimit = false;
		synchronized (this) {
			if (items.size() > 10000) {
				overLimit = true;
			}
		}
		// At most one entry is dropped per call, recorded with the same verified flag as the add.
		if (overLimit) {
			removeWordAtAndRecord(0, null, verified);
		}
	}

	/**
	 * Writes only when modified is set or force is true.
	 */
	public void save(boolean force) {
		synchronized (this.saveLock) {
			if (this.modified || force) {
				// The flag is cleared before writing and set again if the write fails, so the next
				// call retries it.
				this.modified = false;
			} else {
				return;
			}

			try {
				String dir = WordListStore.getListPath("");
				File fDir = new File(dir);
				fDir.mkdirs();
				// Only @Expose fields of the nested SavedWord objects are written; the map keys
				// match this class's serialized names.
				Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

				String path = dir + "/" + fileName + ".json";

				Map map = new HashMap();
				// A copy of the items is put in the map, so toJson after the lock is released reads
				// a list no other thread changes.
				synchronized (this) {
					map.put("name", name);
					map.put("file-name", fileName);
					map.put("list", new ArrayList(items));
				}

				String jsonList = gson.toJson(map);
				Log.d("WordList", "saveWithForcing:path-" + path);

				File myFile = new File(path);
				FileUtils.writeStringToFile(myFile, jsonList);

			} catch (Exception e) {
				e.printStackTrace();
				this.modified = true;
			}
		}
	}

	/**
	 * Compares names case-insensitively and also lets "starred" in any case match a list named
	 * exactly "Bookmarks"; null never matches.
	 */
	boolean matchesName(String otherName) {
		if (otherName != null) {
			if (name.toUpperCase().equals(otherName.toUpperCase())) {
				return true;
			}
			if (otherName.toUpperCase().equals("STARRED")
					&& name.equals("Bookmarks")) {
				return true;
			}
		}
		return false;
	}
}
