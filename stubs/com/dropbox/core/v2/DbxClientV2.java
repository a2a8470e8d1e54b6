// Stand-in for the Dropbox SDK v2.DbxClientV2: a client of one account, whose files are kept in a local folder.
package com.dropbox.core.v2;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.auth.DbxUserAuthRequests;
import com.dropbox.core.v2.files.DbxUserFilesRequests;

public class DbxClientV2 {
    private final DbxUserFilesRequests files;
    private final DbxUserAuthRequests auth;

    public DbxClientV2(DbxRequestConfig requestConfig, String accessToken) {
        DbxRawClientV2 client = new DbxRawClientV2(accessToken);
        this.files = new DbxUserFilesRequests(client);
        this.auth = new DbxUserAuthRequests(client);
    }

    public DbxUserFilesRequests files() {
        return files;
    }

    public DbxUserAuthRequests auth() {
        return auth;
    }
}
