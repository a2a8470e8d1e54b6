/*
 * StarDict dictionary whose entries are HTML. getMeaning collects up to six entries that contain
 * the word as a whole word, cleans each one with cleanHtml and joins them into bullet lists.
 */
package com.dalvifen.dictbox;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class HtmlDictionary extends DictionaryBase {

	public HtmlDictionary(String path, boolean open) {
		super(path, open);
		
	}


	/**
	 * Parses the HTML with Jsoup, removes every input element and colours every li element dark
	 * green. It returns the inner HTML of the body, so any head content is lost.
	 */
	public String cleanHtml(String html) {
		
		Document doc = Jsoup.parse(html);
		Elements items = doc.select("input");
		Iterator<Element> iter = items.iterator();
		while (iter.hasNext()) {
			Element item = iter.next();
			item.remove();
		}

		Elements lis = doc.select("li");
		iter = lis.iterator();
		while (iter.hasNext()) {
			Element item = iter.next();
			item.attr("style", "color:#006400");
		}
		
		html = doc.body().html();
		return html;
		
	}
	
	@Override
	public String getMeaning(String word) {
		String value = "";
		int count = 0;
		List<String> arr = super.findWords(word, true);
		int maxCount = 6;
		for (String s : arr) {
			// The word is quoted, so regex characters in it ("c++") match themselves, and no word
			// character may touch it on either side.
			String pattern = String.format(".*(?<!\\w)%s(?!\\w).*", Pattern.quote(word.toLowerCase()));
			// For the word "set", "reset" is skipped because a word character comes before the
			// match, while "set up" is kept. An entry equal to the word, ignoring case, is always
			// kept.
			if (!s.toLowerCase().matches(pattern) && !s.equalsIgnoreCase(word)) {
				continue;
			}
			String text = super.getMeaning(s);
			if (text == null)
				continue;
			value += String.format("<ul><li>•&nbsp; %s %s </li></ul>", s, cleanHtml(text));
			count++;
			// Stops after six entries have been added; entries with no meaning do not count toward
			// the six.
			if (count >= maxCount)
				break;
		}

		// Returns null rather than an empty string when nothing matched.
		if (value.length() == 0)
			return null;
		return value;
	}
}
