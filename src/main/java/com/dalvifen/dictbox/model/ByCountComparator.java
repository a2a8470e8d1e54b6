/*
 * Orders WordItem objects by descending count, falling back to WordComparator.compareCollated when
 * counts are equal; any other element type fails with ClassCastException.
 */
package com.dalvifen.dictbox.model;

import com.dalvifen.dictbox.WordItem;

import java.util.Comparator;

public class ByCountComparator implements Comparator {
	@Override
	public int compare(Object item1, Object item2) {
		return compareWords((WordItem) item1, (WordItem) item2);
	}

	public int compareWords(WordItem item1, WordItem item2) {
		// Subtracting item1 from item2 puts higher counts first: counts 5 and 3 give -2, so the
		// item with 5 sorts before.
		int order = item2.getCount() - item1.getCount();
		if (order == 0) {
			WordComparator wc = new WordComparator();
			return wc.compareCollated(item1, item2);

		} else {
			return order;
		}
	}
}
