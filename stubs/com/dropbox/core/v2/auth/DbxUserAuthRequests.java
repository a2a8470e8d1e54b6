// Stand-in for the Dropbox SDK v2.auth.DbxUserAuthRequests: ends the access token's validity.
package com.dropbox.core.v2.auth;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxRawClientV2;

public class DbxUserAuthRequests {
    private final DbxRawClientV2 client;

    public DbxUserAuthRequests(DbxRawClientV2 client) {
        this.client = client;
    }

    public void tokenRevoke() throws DbxException {
        client.revoke();
    }
}
