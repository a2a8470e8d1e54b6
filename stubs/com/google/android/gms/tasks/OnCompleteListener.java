// Stand-in for Google Play services tasks.OnCompleteListener: told when a Task has finished, either way.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
