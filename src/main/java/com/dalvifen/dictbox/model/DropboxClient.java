/*
 * Holds one process-wide Dropbox client in a static field: init creates it from an access token,
 * getClient hands it out, and clear drops it. init must run before getClient; a second init while
 * a client exists keeps the old one and ignores the new token, so clear must come first to switch
 * tokens.
 */
package com.dalvifen.dictbox.model;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;

public class DropboxClient{

    private static DbxClientV2 client;

    public static void init(String accessToken) {
        if (client == null) {
            // Create Dropbox client
            DbxRequestConfig config = DbxRequestConfig
                    .newBuilder("Dict-Box")
                    .withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()))
                    .build();
            client = new DbxClientV2(config, accessToken);
        }
    }
    public static void clear() {
        client = null;
    }

    public static DbxClientV2 getClient() {
        if (client == null) {
            // Thrown when init has not run or clear was called since.
            throw new IllegalStateException("Client not initialized.");
        }
        return client;
    }

    public static boolean isInitialized() {
        return client != null;
    }

}
