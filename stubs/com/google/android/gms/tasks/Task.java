// Stand-in for Play services' Task, written from how this project calls it: a task that is already
// complete with its result.
package com.google.android.gms.tasks;

public final class Task<TResult> {
    final TResult result;

    Task(TResult result) {
        this.result = result;
    }
}
