// Stand-in for com.google.android.gms.tasks.OnSuccessListener (Play Services Tasks API, not served here).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
