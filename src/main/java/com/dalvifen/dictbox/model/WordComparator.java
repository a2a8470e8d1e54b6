/*
 * Orders word items by their word text with a collator for the default locale, so the order
 * follows language rules rather than raw character codes.
 */
package com.dalvifen.dictbox.model;

import com.dalvifen.dictbox.WordItem;

import java.text.Collator;
import java.util.Comparator;

public class WordComparator implements Comparator<WordItem> {
	@Override
	public int compare(WordItem w1, WordItem w2) {

		return compareCollated(w1, w2);
	}

	public int compareCollated(WordItem w1, WordItem w2) {
		// A new collator is fetched on every comparison, so it follows the default locale at that
		// moment.
		Collator collator = Collator.getInstance();
		return collator.compare(w1.getWord(), w2.getWord());
	}
}
