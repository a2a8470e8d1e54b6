// Stand-in for the Dropbox SDK DbxDownloader: the result of a download and the stream of its content.
package com.dropbox.core;

import java.io.InputStream;

public class DbxDownloader<R> {
    private final R result;
    private final InputStream body;

    public DbxDownloader(R result, InputStream body) {
        this.result = result;
        this.body = body;
    }

    public InputStream getInputStream() {
        return body;
    }
}
