package j4;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for the minified listener that hands a finished task on to an API call as a status.
 */
public final class n0_2 implements g5.e_2 {
    public final com.google.android.gms.common.api.internal.a_2 call;

    public n0_2(com.google.android.gms.common.api.internal.a_2 call) {
        this.call = call;
    }

    @Override
    public void b(g5.j_2 task) {
        if (task.m()) {
            call.a(Status.RESULT_SUCCESS);
        } else if (task.i() instanceof ApiException) {
            call.a(((ApiException) task.i()).getStatus());
        } else {
            call.a(new Status(CommonStatusCodes.INTERNAL_ERROR, String.valueOf(task.i())));
        }
    }
}
