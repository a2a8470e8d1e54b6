/*
 * Holds one search hit, the word and its meaning text plus the dictionary it came from, and can
 * render it as HTML together with optional related-word hits.
 */
package com.dalvifen.dictbox;

import java.util.List;

public class DictMeaning {
    public String word;
    public String meaning;
    public DictionaryBase dict;
    List<DictMeaning> subResults;

    public String toHtml() {
        String html = meaning;
        if (subResults != null) {
            for (DictMeaning subResult: subResults) {
                // Each related hit adds a level-3 heading with its word, then its meaning and a
                // line break.
                html += String.format("<h3>%s</h3>%s<br/>", subResult.word, subResult.meaning);
            }
        }
        return html;
    }
}
