// Stand-in for the Dropbox SDK v2.DbxRawClientV2: what every request of one client shares. Here: the access token
// and the local folder that holds the account's files, chosen by the system property dictbox.dropbox.dir
// (default: <java.io.tmpdir>/dictbox-dropbox).
package com.dropbox.core.v2;

import com.dropbox.core.DbxException;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DbxRawClientV2 {
    private static final Set<String> revokedTokens = Collections.synchronizedSet(new HashSet<String>());

    private final String accessToken;

    DbxRawClientV2(String accessToken) {
        if (accessToken == null) {
            throw new IllegalArgumentException("'accessToken' should not be null");
        }
        this.accessToken = accessToken;
    }

    /** The account's root folder; each request first checks that the token is still valid. */
    public File root() throws DbxException {
        if (accessToken.length() == 0 || revokedTokens.contains(accessToken)) {
            throw new DbxException("invalid_access_token");
        }
        File root = new File(System.getProperty("dictbox.dropbox.dir",
                new File(System.getProperty("java.io.tmpdir"), "dictbox-dropbox").getPath()));
        if (!root.isDirectory() && !root.mkdirs()) {
            throw new DbxException("Can't create the Dropbox folder " + root);
        }
        return root;
    }

    public void revoke() throws DbxException {
        root();
        revokedTokens.add(accessToken);
    }
}
