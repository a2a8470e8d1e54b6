/*
 * Callback that a QueuedTask calls with itself and its result when it finishes.
 */
package com.dalvifen.dictbox;

interface TaskListener{
    void onTaskFinished(QueuedTask task, Object result);
}
