// Stand-in for the Dropbox SDK DbxRequestConfig: the client name and HTTP requestor a client is made with.
package com.dropbox.core;

import com.dropbox.core.http.HttpRequestor;

/**
 * Keeps a client name and requestor; without withHttpRequestor the requestor stays null, where the
 * SDK uses its standard one.
 */
public class DbxRequestConfig {
    private final String clientIdentifier;
    private final HttpRequestor httpRequestor;

    private DbxRequestConfig(String clientIdentifier, HttpRequestor httpRequestor) {
        this.clientIdentifier = clientIdentifier;
        this.httpRequestor = httpRequestor;
    }

    public static Builder newBuilder(String clientIdentifier) {
        if (clientIdentifier == null) {
            throw new NullPointerException("clientIdentifier");
        }
        return new Builder(clientIdentifier);
    }

    public static final class Builder {
        private final String clientIdentifier;
        private HttpRequestor httpRequestor;

        private Builder(String clientIdentifier) {
            this.clientIdentifier = clientIdentifier;
        }

        public Builder withHttpRequestor(HttpRequestor httpRequestor) {
            this.httpRequestor = httpRequestor;
            return this;
        }

        public DbxRequestConfig build() {
            return new DbxRequestConfig(clientIdentifier, httpRequestor);
        }
    }
}
