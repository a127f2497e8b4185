// Stand-in for Play Core's tasks (com.google.android.play.core.tasks): the completion listener.
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
