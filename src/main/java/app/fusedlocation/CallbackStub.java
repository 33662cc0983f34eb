/*
 * Callback stub for a registration call. A status reply completes the task with a null result on
 * success or an ApiException on failure. The done signal calls the registration hook's
 * onRegistered.
 */
package app.fusedlocation;

import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class CallbackStub extends FusedCallbackStub {
    public final a5.RegistrationHook handler;
    public final TaskCompletionSource callback;

    @Override
    public final void onStatusResult(LocationStatusResult status) {
        TaskUtil.setResultOrApiException(status.status, null, callback);
    }

    @Override
    public final void onDone() {
        handler.onRegistered();
    }

    public CallbackStub(TaskCompletionSource callback, CallbackConnector handler) {
        super();
        this.callback = callback;
        this.handler = handler;
    }
}
