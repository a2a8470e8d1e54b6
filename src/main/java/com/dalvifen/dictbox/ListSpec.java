package com.dalvifen.dictbox;

import org.json.JSONObject;

/**
 * An online dictionary of the server list: title, url, the raw JSON kept for saving, and whether
 * it is switched on.
 */
public class ListSpec {
    public String title;
    public String url;
    public JSONObject json;
    public boolean isChecked;

    public ListSpec() {
    }

    /**
     * A saved entry; only switched-on entries are saved, so it comes back enabled.
     */
    public ListSpec(JSONObject json) {
        this.json = json;
        this.title = json.optString("title");
        this.url = json.optString("url");
        this.isChecked = true;
    }
}
