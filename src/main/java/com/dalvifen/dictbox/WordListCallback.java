/*
 * Declares a single callback that receives a word-action message string.
 */
package com.dalvifen.dictbox;

public interface WordListCallback {
	public void onWordAction(String msg);
}
