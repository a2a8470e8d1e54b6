package com.dalvifen.dictbox;

/**
 * Told by a background backup task when it starts and ends, so only one runs at a time.
 */
public interface DictBoxAppListener {
    void markBusy();
    void markIdle();
}
