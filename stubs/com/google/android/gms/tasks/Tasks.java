// Stand-in for com.google.android.gms.tasks.Tasks (Play Services Tasks API, not served here):
// the factories of completed tasks that the Firestore stand-in returns.
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<>(null, e);
    }
}
