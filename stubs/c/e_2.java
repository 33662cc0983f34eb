package c;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for the minified task helper: completes a task source from a status.
 */
public final class e_2 {
    private e_2() {
    }

    /** Success sets the result; any other status fails the task with an ApiException. */
    public static void v(Status status, Object result, g5.k_2 source) {
        if (status.isSuccess()) {
            source.a(result);
        } else {
            source.b(new ApiException(status));
        }
    }
}
