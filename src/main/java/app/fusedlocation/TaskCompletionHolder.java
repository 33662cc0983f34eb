package app.fusedlocation;

/**
 * Only keeps the given task source; it adds no behaviour of its own.
 */
public final class TaskCompletionHolder extends CallbackStubBase {
    public final g5.k_2 task;

    public TaskCompletionHolder(g5.k_2 taskCompletionSource) {
        this.task = taskCompletionSource;
    }
}
