/*
 * Holds one language entry: its id, English name and native name.
 */
package com.dalvifen.dictbox;

public class DictLanguage {
	public String id;
	public String englishName;
	public String nativeName;
}
