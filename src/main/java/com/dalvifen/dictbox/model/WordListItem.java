/*
 * Describes a saved word list: title and file name are mirrored into a JSONObject, while type,
 * order, selection and word count live only in fields. updateJson must be called after changing
 * title or fileNameSave to keep json in step, and it writes only those two keys.
 */
package com.dalvifen.dictbox.model;

import org.json.JSONException;
import org.json.JSONObject;

public class WordListItem {
	public String fileNameSave;
	public String title;
	public int type = 0;
	public int order = 0;
	public boolean selected = false;
	public int wordCount = 0;
    public JSONObject json;

    public WordListItem(String _title, String _fileName, int _type) {
        title = _title;
        fileNameSave = _fileName;
        type = _type;
        order = 0;
        json = new JSONObject();
        updateJson();
    }
	public WordListItem(String _title, String _fileName, int _type, int _order) {
		title = _title;
		fileNameSave = _fileName;
		type = _type;
		order = _order;
        json = new JSONObject();
        updateJson();
	}
    public void updateJson()
    {
        try {
            json.put("title", title);
            json.put("fileNameSave", fileNameSave);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    public WordListItem(JSONObject _json)
    {
        // Missing keys read as empty strings; type becomes 2, order stays 0, and the given object
        // itself is kept as json, so later updateJson calls write into it.
        title = _json.optString("title");
        fileNameSave = _json.optString("fileNameSave");
        type = 2;
        json = _json;
    }

}
