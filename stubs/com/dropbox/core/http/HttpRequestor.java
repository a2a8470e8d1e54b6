// Stand-in for the Dropbox SDK http.HttpRequestor: the way a client would reach Dropbox's server.
package com.dropbox.core.http;

public abstract class HttpRequestor {
}
