/*
 * Callback stub for a removal call. The status reply completes the task with a null result on
 * success or an ApiException on failure, and the done signal calls the removal hook's onRemoved.
 */
package app.fusedlocation;

import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class ClearStub extends FusedCallbackStub {
    public final TaskCompletionSource task;
    public final a5.RemovalHook controller;

    /**
     * When the hook is a ClientConnector, onDone leads to the holder running a CallbackNotifier
     * that releases the client.
     */
    public ClearStub(TaskCompletionSource task, ClientConnector controller) {
        this.task = task;
        this.controller = controller;
    }

    @Override
    public final void onStatusResult(LocationStatusResult status) {
        TaskUtil.setResultOrApiException(status.status, null, task);
    }

    @Override
    public final void onDone() {
        controller.onRemoved();
    }
}
