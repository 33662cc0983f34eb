/*
 * Callback stub that completes a task with its fixed result on a success status, or with an
 * ApiException otherwise. The done signal is ignored.
 */
package app.fusedlocation;

import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class SetResultStub extends FusedCallbackStub {
    public final TaskCompletionSource callback;
    public final Object result;

    @Override
    public final void onStatusResult(LocationStatusResult status) {
        TaskUtil.setResultOrApiException(status.status, result, callback);
    }

    @Override
    public final void onDone() {
    }

    public SetResultStub(Boolean result, TaskCompletionSource callback) {
        super();
        this.result = result;
        this.callback = callback;
    }
    
}
