package com.dalvifen.dictbox;

/**
 * Told of each file an install extracts: its name and the percentage done.
 */
public interface InstallListener {
    void onProgress(String status, double percent);
}
