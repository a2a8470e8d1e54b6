// Stand-in for Google Drive (legacy API) DriveContents: the content of a file being read or written.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class DriveContents {
    private final byte[] content;
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private boolean closed;

    /** content: what was read from the file, or null for new contents to write. */
    DriveContents(byte[] content) {
        this.content = content;
    }

    public InputStream getInputStream() {
        if (closed || content == null) {
            throw new IllegalStateException("These contents can't be read.");
        }
        return new ByteArrayInputStream(content);
    }

    public OutputStream getOutputStream() {
        if (closed || content != null) {
            throw new IllegalStateException("These contents can't be written.");
        }
        return written;
    }

    /** The written bytes, taken once when a file is created from them. */
    byte[] commit() {
        if (closed) {
            throw new IllegalStateException("These contents were already used.");
        }
        closed = true;
        return written.toByteArray();
    }

    public void discard(GoogleApiClient client) {
        closed = true;
    }
}
