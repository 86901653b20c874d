package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' Task (com.google.android.gms.tasks.Task). It is always already
 * complete: a success listener hears at once when the task succeeded, and never otherwise.
 */
public class Task<TResult> {
    private final boolean successful;
    private final TResult result;

    public Task(boolean successful, TResult result) {
        this.successful = successful;
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (successful) {
            // Runs the listener at once on the caller's thread, unlike Play services, which posts
            // it to the main thread.
            listener.onSuccess(result);
        }
        return this;
    }
}
