/*
 * Lazily created singleton that reads the app key and secret from string resources. On first
 * creation only, it initializes DropboxClient from a stored "DROPBOX_TOKEN_V2" token. isLinked
 * just reports whether DropboxClient is initialized.
 */
package com.dalvifen.dictbox.manager;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.model.DropboxClient;

public class DropboxConfig {

    private String appKey = "";
    private String appSecret = "";
    static DropboxConfig instance = null;

    private DropboxConfig() {

        appKey = DictBoxApp.getInstance().getString(R.string.DBDROPBOXKEY);
        appSecret = DictBoxApp.getInstance().getString(R.string.DBDROPBOXSECRET);

        String dropboxToken = DictBoxApp.getPreferences()
                .optString("DROPBOX_TOKEN_V2");
        // optString yields an empty string for a missing key, so without a saved token this
        // constructor leaves DropboxClient uninitialized.
        if (!dropboxToken.equals("")) {
            DropboxClient.init(dropboxToken);
        }
    }

    public static synchronized DropboxConfig getInstance() {
        if (instance == null) {
            instance = new DropboxConfig();
        }

        return instance;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public boolean isLinked() {
        return DropboxClient.isInitialized();
    }
}
