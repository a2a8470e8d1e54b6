/*
 * Callback for reporting when a database load starts, how far it has progressed, and when it
 * finishes.
 */
package com.dalvifen.dictbox;

interface DatabaseLoadListener {
    public void onLoadStarted();
    public void onProgress(int progress);
    public void onFinish();
}
