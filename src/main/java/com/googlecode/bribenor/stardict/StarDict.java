package com.googlecode.bribenor.stardict;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One StarDict dictionary: the "<path>.ifo" header, the "<path>.idx" index (word, NUL, 4-byte
 * big-endian offset and size into "<path>.dict", sorted as StarDict sorts: ASCII letters folded
 * to lower case, then byte order) and the optional "<path>.syn" synonyms, read through SynReader
 * with its ".xoft" offsets file.
 *
 * Each alias calls on in one direction (id: getId(), getCode() to getDictId() to
 * getDictionaryId(); name: getName(), getDictName() to getDisplayName() to getTitle(); definition:
 * getMeaning(word) and findDefinitionPlain(word) to findDefinition(word)), so a subclass override
 * at any step is seen through all of them.
 */
public class StarDict {

	static final Charset UTF8 = Charset.forName("UTF-8");

	/** Largest number of headwords findWords(word) returns. */
	public static int maxSuggestions = 30;

	/** Path of the dictionary files without extension. */
	public String path;
	/** The same path, for callers that look for the "res/" folder beside the files. */
	public String dataDir;
	/** Language code of the headwords (.ifo "sourcelang"), null when unknown. */
	public String sourceLanguage;
	/** Language code of the definitions (.ifo "targetlang"), null when unknown. */
	public String targetLanguage;
	/** Added to the default order (.ifo "order"). */
	public int orderDelta;
	/**
	 * Non-null for a main dictionary (.ifo "main"): it holds the data of others and is not listed
	 * itself.
	 */
	public String mainTag;
	/** Id of the main dictionary whose .dict is read when this one has none (.ifo "maindict"). */
	public String mainDictId;
	/** The main dictionary named by mainDictId, linked by the manager. */
	public StarDict mainDict;
	/** Display name (.ifo "bookname"). */
	public String title;
	/** True when a "res" folder of pictures lies beside the files. */
	public boolean imagesEnabled;

	String dictionaryId;
	int wordCount;
	int synWordCount;
	String sameTypeSequence;

	byte[] idx;
	int[] entries;
	int entryCount;
	RandomAccessFile dictFile;
	SynReader synReader;

	public StarDict() {
	}

	/**
	 * Reads "<path>.ifo"; the index and data are opened by open(), or here already when open is true.
	 */
	public StarDict(String path, boolean open) {
		this.path = path;
		dataDir = path;
		File file = new File(path);
		dictionaryId = file.getName();
		imagesEnabled = new File(file.getParentFile(), "res").isDirectory();
		readInfo(path + ".ifo");
		if (open)
			open();
	}

	void readInfo(String ifoPath) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(ifoPath), UTF8));
			String line;
			while ((line = reader.readLine()) != null) {
				int eq = line.indexOf('=');
				if (eq <= 0)
					continue;
				String key = line.substring(0, eq).trim();
				String value = line.substring(eq + 1).trim();
				if (key.equals("bookname"))
					title = value;
				else if (key.equals("wordcount"))
					wordCount = Integer.parseInt(value);
				else if (key.equals("synwordcount"))
					synWordCount = Integer.parseInt(value);
				else if (key.equals("sametypesequence"))
					sameTypeSequence = value;
				else if (key.equals("sourcelang"))
					sourceLanguage = value;
				else if (key.equals("targetlang"))
					targetLanguage = value;
				else if (key.equals("order"))
					orderDelta = Integer.parseInt(value);
				else if (key.equals("main"))
					mainTag = value;
				else if (key.equals("maindict"))
					mainDictId = value;
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the index, the data and the synonyms; does nothing when already open.
	 */
	public synchronized void open() {
		if (idx != null || path == null)
			return;
		try {
			RandomAccessFile idxFile = new RandomAccessFile(path + ".idx", "r");
			byte[] bytes = new byte[(int) idxFile.length()];
			idxFile.readFully(bytes);
			idxFile.close();
			int[] starts = new int[Math.max(wordCount, 16)];
			int count = 0;
			int pos = 0;
			while (pos < bytes.length) {
				int end = pos;
				while (end < bytes.length && bytes[end] != 0)
					end++;
				// a record is the word, its NUL and 8 bytes of offset and size
				if (end + 9 > bytes.length)
					break;
				if (count == starts.length)
					starts = Arrays.copyOf(starts, count * 2);
				starts[count++] = pos;
				pos = end + 9;
			}
			File data = new File(path + ".dict");
			if (data.exists())
				dictFile = new RandomAccessFile(data, "r");
			File syn = new File(path + ".syn");
			if (synWordCount > 0 && syn.exists())
				synReader = new SynReader(syn.getPath(), synWordCount);
			entries = starts;
			entryCount = count;
			idx = bytes;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the dictionary; until open() opens it again it finds nothing.
	 */
	public synchronized void close() {
		idx = null;
		entries = null;
		entryCount = 0;
		try {
			if (dictFile != null)
				dictFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		dictFile = null;
		if (synReader != null)
			synReader.close();
		synReader = null;
	}

	static int fold(int c) {
		return (c >= 'A' && c <= 'Z') ? c + ('a' - 'A') : c;
	}

	static int readInt(byte[] bytes, int pos) {
		return ((bytes[pos] & 0xff) << 24) | ((bytes[pos + 1] & 0xff) << 16) | ((bytes[pos + 2] & 0xff) << 8)
				| (bytes[pos + 3] & 0xff);
	}

	/**
	 * Compares key with the word of entry i in index order; with prefix, an entry that starts with
	 * key counts as equal.
	 */
	int compareEntry(int i, byte[] key, boolean prefix) {
		int pos = entries[i];
		for (int k = 0;; k++, pos++) {
			if (k == key.length && prefix)
				return 0;
			int c1 = k < key.length ? fold(key[k] & 0xff) : 0;
			int c2 = fold(idx[pos] & 0xff);
			if (c1 != c2)
				return c1 - c2;
			if (c1 == 0)
				return 0;
		}
	}

	boolean sameBytes(int i, byte[] key) {
		int pos = entries[i];
		for (int k = 0; k < key.length; k++) {
			if (idx[pos + k] != key[k])
				return false;
		}
		return idx[pos + key.length] == 0;
	}

	boolean entryContains(int i, byte[] key) {
		for (int pos = entries[i]; idx[pos] != 0; pos++) {
			int k = 0;
			while (k < key.length && fold(idx[pos + k] & 0xff) == fold(key[k] & 0xff))
				k++;
			if (k == key.length)
				return true;
		}
		return key.length == 0;
	}

	/** First entry not below key. */
	int lowerBound(byte[] key) {
		int head = 0;
		int end = entryCount;
		while (head < end) {
			int mid = (head + end) >>> 1;
			if (compareEntry(mid, key, false) > 0)
				head = mid + 1;
			else
				end = mid;
		}
		return head;
	}

	/**
	 * Index of the word in the .idx: the entry spelled the same, else the first one equal to it
	 * apart from ASCII case; -1 when absent or closed.
	 */
	public synchronized int findIndex(String word) {
		if (idx == null || word == null)
			return -1;
		byte[] key = word.getBytes(UTF8);
		int found = -1;
		for (int i = lowerBound(key); i < entryCount && compareEntry(i, key, false) == 0; i++) {
			if (sameBytes(i, key))
				return i;
			if (found < 0)
				found = i;
		}
		return found;
	}

	public boolean hasWord(String word) {
		return findIndex(word) >= 0;
	}

	/**
	 * Headword of entry index, or null; loc, when given, gets the entry's data offset and size.
	 */
	public synchronized String readWord(int index, Location loc) {
		if (idx == null || index < 0 || index >= entryCount)
			return null;
		int pos = entries[index];
		int end = pos;
		while (idx[end] != 0)
			end++;
		if (loc != null) {
			loc.offset = readInt(idx, end + 1);
			loc.size = readInt(idx, end + 5);
		}
		return new String(idx, pos, end - pos, UTF8);
	}

	/** Suggestions: headwords starting with word, at most maxSuggestions. */
	public List<String> findWords(String word) {
		return findWords(word, false);
	}

	/**
	 * Headwords starting with word, or with anywhere those holding it at any place (as sentence
	 * dictionaries need), in index order and at most maxSuggestions.
	 */
	public synchronized List<String> findWords(String word, boolean anywhere) {
		List<String> words = new ArrayList<String>();
		if (idx == null || word == null)
			return words;
		byte[] key = word.getBytes(UTF8);
		if (anywhere) {
			for (int i = 0; i < entryCount && words.size() < maxSuggestions; i++) {
				if (entryContains(i, key))
					words.add(readWord(i, null));
			}
		} else {
			for (int i = lowerBound(key); i < entryCount && words.size() < maxSuggestions
					&& compareEntry(i, key, true) == 0; i++) {
				words.add(readWord(i, null));
			}
		}
		return words;
	}

	/**
	 * Headwords the .syn file leads to from word, without word itself; never null.
	 */
	public synchronized List<String> findSynonyms(String word) {
		List<String> words = new ArrayList<String>();
		if (synReader == null || word == null)
			return words;
		for (int i = synReader.findWordIndex(word); i >= 0 && i < synReader.wordCount; i++) {
			Location loc = new Location();
			String synonym = synReader.readWord(i, loc);
			if (synonym == null || !synonym.equalsIgnoreCase(word))
				break;
			// in a .syn record the int after the word is the index of its headword
			String headword = readWord(loc.offset, null);
			if (headword != null && !headword.equals(word) && !words.contains(headword))
				words.add(headword);
		}
		return words;
	}

	public String getMeaning(String word) {
		return findDefinition(word);
	}

	public String findDefinitionPlain(String word) {
		return findDefinition(word);
	}

	/**
	 * Definition of the word (see findIndex(String)), or null when absent.
	 */
	public String findDefinition(String word) {
		Location loc = new Location();
		if (readWord(findIndex(word), loc) == null)
			return null;
		StarDict owner = (dictFile == null && mainDict != null) ? mainDict : this;
		byte[] data = owner.readData(loc.offset, loc.size);
		return data == null ? null : decode(data);
	}

	synchronized byte[] readData(int offset, int size) {
		if (dictFile == null)
			return null;
		try {
			byte[] data = new byte[size];
			dictFile.seek(offset & 0xffffffffL);
			dictFile.readFully(data);
			return data;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Joins the text fields of an entry. With sametypesequence the types are given once and the
	 * last field runs to the end; otherwise each field starts with its type letter. Lower-case
	 * types are NUL-terminated text; upper-case ones (sounds, pictures) carry a 4-byte size and
	 * are skipped.
	 */
	String decode(byte[] data) {
		StringBuilder text = new StringBuilder();
		String types = sameTypeSequence;
		int pos = 0;
		int field = 0;
		while (pos < data.length) {
			char type;
			boolean last = false;
			if (types != null && types.length() > 0) {
				if (field >= types.length())
					break;
				type = types.charAt(field);
				last = field == types.length() - 1;
			} else {
				type = (char) data[pos++];
			}
			field++;
			if (Character.isUpperCase(type)) {
				pos += last ? data.length - pos : 4 + readInt(data, pos);
				continue;
			}
			int end = pos;
			if (last)
				end = data.length;
			else
				while (end < data.length && data[end] != 0)
					end++;
			if (text.length() > 0)
				text.append("<br/>");
			text.append(new String(data, pos, end - pos, UTF8));
			pos = end + 1;
		}
		return text.toString();
	}

	/** Number of headwords (.ifo "wordcount"). */
	public int getWordCount() {
		return wordCount;
	}

	// id

	public String getId() {
		return getDictId();
	}

	public String getCode() {
		return getDictId();
	}

	public String getDictId() {
		return getDictionaryId();
	}

	/** The .ifo base name. */
	public String getDictionaryId() {
		return dictionaryId;
	}

	// name

	public String getName() {
		return getDisplayName();
	}

	public String getDictName() {
		return getDisplayName();
	}

	public String getDisplayName() {
		return getTitle();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String name) {
		title = name;
	}

}
