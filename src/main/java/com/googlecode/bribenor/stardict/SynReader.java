package com.googlecode.bribenor.stardict;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a StarDict synonym file plus its ".xoft" index of 4-byte big-endian offsets, one per
 * entry, sorted case-insensitively.
 */
public class SynReader {

	public RandomAccessFile dictFile;
	public RandomAccessFile xoftFile;
	public int wordCount;

	public SynReader(String fileName, int wordCount) {
		try {
			dictFile = new RandomAccessFile(fileName, "r");
			xoftFile = new RandomAccessFile(fileName + ".xoft", "r");
			this.wordCount = wordCount;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void close() {
		try {
			if (dictFile != null)
				dictFile.close();
			if (xoftFile != null)
				xoftFile.close();

		} catch (IOException e) {
			e.printStackTrace();

		}
	}

	/**
	 * Binary search over [head, end); returns the first matching index, or the insertion point
	 * when absent, or -1 after a read failure.
	 */
	public int findWordIndex(String word) {
		int head = 0;
		int end = wordCount;
		int mi;
		Location loc = new Location();
		loc.size = 0;
		loc.offset = -1;
		while (head <= end) {
			mi = (head + end) / 2;
			// With an empty range the midpoint equals end, so the loop stops here instead of
			// reading entry wordCount, which lies past the index.
			if (mi == end)
				break;

			String findword = readWord(mi, loc);

			if (findword == null) {

				end = -1;
				break;

			}
			int res = word.compareToIgnoreCase(findword);

			if (res < 0) {
				end = mi;

			} else if (res > 0) {
				head = mi + 1;

			} else {
				// Step back to the first entry that matches
				for (mi = mi - 1; mi >= 0; mi--) {
					findword = readWord(mi, null);
					if (findword == null)
						continue;
					int res2 = word.compareToIgnoreCase(findword);
					if (res2 > 0)
						return mi + 1;

				}

				return mi + 1;

			}

		}

		return end;

	};

	/**
	 * Fills loc with the two big-endian ints after the word's zero terminator; a word plus 8 bytes
	 * must fit in the 1024-byte read.
	 */
	public String readWord(int word, Location loc) {
		String find = null;

		if (loc == null)
			loc = new Location();
		byte[] desc = new byte[1024];
		int offset;
		int size;
		int spos;
		try {

			// Each index slot is 4 bytes, so entry 3 starts at byte 12.
			xoftFile.seek(word * 4);

			int count = xoftFile.read(desc, 0, 4);
			if (count != 4)
				throw new Exception("Read Index Error");

			offset = 0;

			for (int i = 0; i < 4; i++) {
				// Big-endian assembly: bytes 00 00 01 02 give 258.
				offset = (offset << 8) | (desc[i] & 0xff);

			}

			dictFile.seek(offset);
			count = dictFile.read(desc, 0, 1024);

			spos = -1;

			for (int i = 0; i < count; i++) {
				if (desc[i] == 0) {
					find = new String(desc, 0, i, "UTF8");
					spos = i + 1;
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
		if (spos >= 0) {
			try {
				for (int i = spos; i < spos + 4; i++) {
					offset = (offset << 8) | (desc[i] & 0xff);

				}

				for (int i = spos + 4; i < spos + 8; i++) {
					size = (size << 8) | (desc[i] & 0xff);

				}
			} catch (Exception e) {
				e.printStackTrace();
				return find;
			}
		}
		loc.offset = offset;
		loc.size = size;

		return find;

	}

	/**
	 * Returns every entry equal to the word ignoring case, in file order; an empty list when the
	 * file could not be opened.
	 */
	public List<String> findAllMatches(String word) {
		List<String> listIndex = null;
		if (this.dictFile == null)
			listIndex = new ArrayList<String>();
		else {
			listIndex = new ArrayList<String>();
			int index = this.findWordIndex(word);

			if (index >= 0) {
				String str;
				do {
					str = this.readWord(index, new Location());

					if (str == null)
						break;
					int i = str.compareToIgnoreCase(word);
					if (i != 0)
						break;
					listIndex.add(str);
					index++;

				} while (index < this.wordCount);
			}
		}

		return listIndex;

	}

}
