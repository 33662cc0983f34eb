/*
 * Stores one task completion source on a CallbackStubBase and adds no other behavior.
 */
package app.fusedlocation;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class TaskCompletionHolder extends CallbackStubBase {
    public final TaskCompletionSource task;

    public TaskCompletionHolder(TaskCompletionSource taskCompletionSource) {
        this.task = taskCompletionSource;
    }
}
