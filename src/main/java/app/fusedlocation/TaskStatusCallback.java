package app.fusedlocation;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Holds a fixed result together with the callback it belongs to, and completes the callback
 * when the service reports its status.
 */
public final class TaskStatusCallback extends IStatusCallback.Stub {

    public final Object result;
    public final TaskCompletionSource callback;

    public TaskStatusCallback(Boolean result, TaskCompletionSource callback) {
        this.result = result;
        this.callback = callback;
    }

    @Override
    public final void onResult(Status status) {
        TaskUtil.setResultOrApiException(status, result, callback);
    }

}
