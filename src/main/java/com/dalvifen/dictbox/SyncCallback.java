/*
 * Declares the success and failure callbacks that report how a sync ended.
 */
package com.dalvifen.dictbox;

public interface SyncCallback {
    void onSuccess();
    void onFailure();
}
