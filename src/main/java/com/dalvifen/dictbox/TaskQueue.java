/*
 * Process-wide queue that runs at most eight QueuedTasks at a time. enqueue stores the parameters
 * on the task, adds the task to the waiting list and calls startNext. startNext moves the oldest
 * waiting task to the executing list and runs it in parallel. Each finished task frees a slot and
 * starts the next one.
 */
package com.dalvifen.dictbox;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TaskQueue implements TaskListener{
    
    static int maxConcurrent = 8;
    static TaskQueue _instance = null;
    List<QueuedTask> executingTasks = new ArrayList();
    List<QueuedTask> waitingTasks = new ArrayList();
    
    public static synchronized TaskQueue getInstance()
    {
        if (_instance == null)
           _instance = new TaskQueue();
        
        return _instance;
    }
    
    private TaskQueue()
    {
    	
    }
    
    @Override
    public void onTaskFinished(QueuedTask task, Object result) {
        executingTasks.remove(task);
        startNext();
        Log.v("", ">>>>>>>>>waiting tasks count: " + waitingTasks.size());
        Log.v("", ">>>>>>>>>executing tasks count: " + executingTasks.size());
    }

    public <T> void enqueue(QueuedTask<T, ?, ?> task, T... params) {
        task.setParams(params);
        // A task that is already waiting is not added again, but its parameters are still
        // replaced.
        if (waitingTasks.indexOf(task) < 0) {
            waitingTasks.add(task);
        }
        startNext();
    }


    public void startNext() {
        // Starts at most one task per call; enqueue and every finish each call it once.
        if(executingTasks.size() < maxConcurrent && waitingTasks.size() > 0){
            QueuedTask task = waitingTasks.remove(0);
            task.setListener(this);
            executingTasks.add(task);
            DictBoxUtils.executeParallel(task, task.getParams());
        }
    }
    
    public void clearWaiting()
    {
    	// Only tasks that have not started are dropped; running tasks still finish and call
    	// onTaskFinished.
    	waitingTasks.clear();
    }

    
    
}
