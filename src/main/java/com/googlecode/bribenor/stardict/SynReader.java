/*
 * Looks up synonym entries in a StarDict-style .syn file through its .xoft companion, which holds
 * one 4-byte big-endian offset per entry. readWord follows an offset to a NUL-terminated UTF-8
 * word and the 8 bytes after it. findWordIndex binary-searches entries ignoring case, and
 * findAllMatches collects the run of equal entries.
 */
package com.googlecode.bribenor.stardict;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class SynReader {

	public RandomAccessFile synFile;
	public RandomAccessFile xoftFile;
	public int wordCount;

	/**
	 * A missing file is only logged and leaves the handles null, and findAllMatches then returns
	 * an empty list.
	 */
	public SynReader(String fileName, int wordCount) {
		try {
			synFile = new RandomAccessFile(fileName, "r");
			xoftFile = new RandomAccessFile(fileName + ".xoft", "r");
			this.wordCount = wordCount;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void close() {
		try {
			if (synFile != null)
				synFile.close();
			if (xoftFile != null)
				xoftFile.close();

		} catch (IOException e) {
			e.printStackTrace();

		}
	}

	/**
	 * Binary search over indexes below wordCount that returns the first match ignoring case. With
	 * entries a, b, b, c and word b, mid 2 matches, index 1 is also b and index 0 compares lower,
	 * so 1 is returned. With no match it returns where the search ended, and -1 when an entry
	 * can't be read.
	 */
	public int findWordIndex(String word) {
		int head = 0;
		int end = wordCount;
		int mid;
		Location loc = new Location();
		loc.size = 0;
		loc.offset = -1;
		while (head <= end) {
			mid = (head + end) / 2;
			if (mid == end)
				break;

			String entryWord = readWord(mid, loc);

			if (entryWord == null) {

				end = -1;
				break;

			}
			int res = word.compareToIgnoreCase(entryWord);

			if (res < 0) {
				end = mid;

			} else if (res > 0) {
				head = mid + 1;

			} else {
				// Step back to the first entry that matches
				for (mid = mid - 1; mid >= 0; mid--) {
					entryWord = readWord(mid, null);
					if (entryWord == null)
						continue;
					int res2 = word.compareToIgnoreCase(entryWord);
					if (res2 > 0)
						return mid + 1;

				}

				return mid + 1;

			}

		}

		return end;

	};

	/**
	 * Reads up to 1024 bytes at the entry's offset; a word whose terminator lies beyond that is
	 * returned as null. loc receives the two big-endian numbers that follow the word.
	 */
	public String readWord(int index, Location loc) {
		String word = null;

		if (loc == null)
			loc = new Location();
		byte[] buffer = new byte[1024];
		int offset;
		int size;
		int dataStart;
		try {

			xoftFile.seek(index * 4);

			int count = xoftFile.read(buffer, 0, 4);
			if (count != 4)
				throw new Exception("Read Index Error");

			offset = 0;

			for (int i = 0; i < 4; i++) {
				offset = (offset << 8) | (buffer[i] & 0xff);

			}

			synFile.seek(offset);
			count = synFile.read(buffer, 0, 1024);

			dataStart = -1;

			for (int i = 0; i < count; i++) {
				if (buffer[i] == 0) {
					word = new String(buffer, 0, i, "UTF8");
					dataStart = i + 1;
					break;

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;

		}

		offset = 0;
		size = 0;
		// The word is followed by a 4-byte offset and a 4-byte size
		if (dataStart >= 0) {
			try {
				for (int i = dataStart; i < dataStart + 4; i++) {
					offset = (offset << 8) | (buffer[i] & 0xff);

				}

				for (int i = dataStart + 4; i < dataStart + 8; i++) {
					size = (size << 8) | (buffer[i] & 0xff);

				}
			} catch (Exception e) {
				e.printStackTrace();
				return word;
			}
		}
		loc.offset = offset;
		loc.size = size;

		return word;

	}

	/**
	 * Collects consecutive entries that are equal ignoring case, starting at the found index; a
	 * non-matching index ends the loop at once and gives an empty list.
	 */
	public List<String> findAllMatches(String word) {
		List<String> matches = null;
		if (this.synFile == null)
			matches = new ArrayList<String>();
		else {
			matches = new ArrayList<String>();
			int index = this.findWordIndex(word);

			if (index >= 0) {
				String entry;
				do {
					entry = this.readWord(index, new Location());

					if (entry == null)
						break;
					int i = entry.compareToIgnoreCase(word);
					if (i != 0)
						break;
					matches.add(entry);
					index++;

				} while (index < this.wordCount);
			}
		}

		return matches;

	}

}
