// Stand-in for the Dropbox SDK http.OkHttp3Requestor. Dropbox's server can't be reached here (and the SDK pins its
// TLS), so the stand-in clients keep files in a local folder and this requestor only holds the client it is given.
package com.dropbox.core.http;

public class OkHttp3Requestor extends HttpRequestor {
    private final OkHttpClient client;

    public OkHttp3Requestor(OkHttpClient client) {
        if (client == null) {
            throw new NullPointerException("client");
        }
        this.client = client;
    }

    public static OkHttpClient defaultOkHttpClient() {
        return new OkHttpClient();
    }

    /** Stands for the OkHttp 3 client the SDK would send its requests with. */
    public static final class OkHttpClient {
    }
}
