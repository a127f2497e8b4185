// Stand-in for Play Core's tasks (com.google.android.play.core.tasks), which can't be had here: the
// same result-or-exception as Play services' task, whose completion it carries (listeners run on the
// main thread).
package com.google.android.play.core.tasks;

public class Task<ResultT> {
    private final com.google.android.gms.tasks.Task<ResultT> task;

    public Task(com.google.android.gms.tasks.Task<ResultT> task) {
        this.task = task;
    }

    public boolean isSuccessful() {
        return task.isSuccessful();
    }

    public ResultT getResult() {
        return task.getResult();
    }

    public Exception getException() {
        return task.getException();
    }

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        task.addOnCompleteListener(done -> listener.onComplete(this));
        return this;
    }
}
