/*
 * Orders WordItem objects by getDate in reverse of its natural order, with
 * WordComparator.compareCollated breaking ties; any other element type fails the cast.
 */
package com.dalvifen.dictbox.model;

import com.dalvifen.dictbox.WordItem;

import java.util.Comparator;

public class ByDateComparator implements Comparator

{
  @Override
  public int compare(Object item1, Object item2)
  {
	  return compareWords((WordItem)item1, (WordItem) item2);
  }


	public int compareWords(WordItem item1, WordItem item2)
	{
	    // The arguments are swapped in compareTo, so the item whose date compares greater sorts
	    // first.
	    int order = item2.getDate().compareTo(item1.getDate());
	   
		if (order == 0) {
			
				WordComparator wc = new WordComparator();
				return wc.compareCollated(item1, item2);
			
		} else {
			return order;
		}

	}

}
