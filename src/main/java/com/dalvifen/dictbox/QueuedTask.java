/*
 * AsyncTask that keeps its own parameters, so TaskQueue can start it later. On finishing it
 * reports to its listener from onPostExecute, on the main thread. doInBackground returns null
 * unless a subclass overrides it.
 */
package com.dalvifen.dictbox;

import android.os.AsyncTask;

public abstract class QueuedTask<T0, T1, T2> extends AsyncTask<T0, T1, T2>{
    private T0[] params;
  
    @Override
    protected T2 doInBackground(T0... args) {
        return null;
    }

    @Override
    protected void onPostExecute(T2 result){
        super.onPostExecute(result);
        if(listener != null){
            listener.onTaskFinished(this, result);
        }
    }
    
    TaskListener listener;

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    
    T0[] getParams() {
        return this.params;
    }

    void setParams(T0[] params) {
        this.params = params;
    } 
}
