/*
 * Once the task finishes, the call's status becomes success, an ApiException's own status, or else
 * an internal error.
 */
package j4;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for the minified listener that hands a finished task on to an API call as a status.
 */
public final class CallStatusListener implements OnCompleteListener {
    public final com.google.android.gms.common.api.internal.PendingApiCall call;

    public CallStatusListener(com.google.android.gms.common.api.internal.PendingApiCall call) {
        this.call = call;
    }

    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful()) {
            call.setStatus(Status.RESULT_SUCCESS);
        } else if (task.getException() instanceof ApiException) {
            call.setStatus(((ApiException) task.getException()).getStatus());
        } else {
            call.setStatus(new Status(CommonStatusCodes.INTERNAL_ERROR, String.valueOf(task.getException())));
        }
    }
}
