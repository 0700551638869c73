// Stand-in for Play services' Tasks, written from how this project calls it.
package com.google.android.gms.tasks;

import java.util.concurrent.TimeUnit;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result);
    }

    public static <TResult> TResult await(Task<TResult> task, long timeout, TimeUnit unit) {
        return task.result;
    }
}
