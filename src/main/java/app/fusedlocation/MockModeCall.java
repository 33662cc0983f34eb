package app.fusedlocation;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class MockModeCall implements RemoteCall<i4.a_2.e_2, Object> {
    public final boolean enabled;

    public MockModeCall(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final void accept(i4.a_2.e_2 e, Object arg3) {
        LocationClient m;
        TaskCompletionSource task;
        boolean h;

        h = this.enabled;
        m = (LocationClient) e;
        task = (TaskCompletionSource) arg3;
        i4.a_2.f_2 key = LocationApis.clientKey;
        // Throws NullPointerException early if m is null.
        m.getClass();
        // Services with the feature complete the task through a callback. Others get a plain call,
        // and the task is completed here with null.
        if (m.hasFeature(a5.o_2.c)) {
            ((LocationManagerService) m.getService()).setEnabledWithCallback(h, new TaskStatusCallback(null, task));
        } else {
            ((LocationManagerService) m.getService()).setEnabled(h);
            task.setResult(null);
        }
    }
}
