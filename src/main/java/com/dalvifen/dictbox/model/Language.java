/*
 * Holds a language code and a display name, and orders languages by comparing the names with
 * String.compareTo.
 */
package com.dalvifen.dictbox.model;

import java.util.Locale;

public class Language implements Comparable<Object> 
{
	public String code;
	public String displayName;

	@Override
	public int compareTo (Object another) {
		// Throws ClassCastException when compared with anything that is not a Language.
		Language compare=(Language)another;
		return compareByName(compare);
	}

	public int compareByName(Language comparestu)
	{
		return this.displayName.compareTo(comparestu.displayName);
	}

	public Language (String code)
	{
		this.code = code;

        // The name of the code's locale is rendered in the current default locale, using the
        // Chinese locale constants for zh_CN and zh_TW. The default is changed during the lookup
        // and restored afterwards, including when the lookup fails and the name becomes "Unknown".
        Locale currentLocale = Locale.getDefault();
		try {
			Locale loc = new Locale(code);
			if (code.equals("zh_CN")) {
				loc = Locale.SIMPLIFIED_CHINESE;
			} else if (code.equals("zh_TW")){
				loc = Locale.TRADITIONAL_CHINESE;
			}
            Locale.setDefault(loc);
			this.displayName = loc.getDisplayName(currentLocale);
		} catch (Exception e) {
			this.displayName = "Unknown";

		}
        Locale.setDefault(currentLocale);
	}

	public Language(String code, String displayName) {
		this.code = code;
		this.displayName = displayName;
	}

}
