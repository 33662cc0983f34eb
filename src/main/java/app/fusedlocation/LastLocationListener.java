package app.fusedlocation;

import android.location.Location;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import app.speedtest.BindingEntry;
import app.speedtest.NoPermissionBinding;
import app.speedtest.RequestFactory;

/**
 * Serves two unrelated roles, depending on what its two fields hold. As a task listener, reference
 * must be an AtomicReference and latch a CountDownLatch. As a request factory, reference must be a
 * NoPermissionBinding and latch a String key. Calling a method whose role does not match the
 * fields throws ClassCastException.
 */
public final class LastLocationListener implements OnCompleteListener, RequestFactory {
    public final Object reference;
    public final Object latch;

    @Override
    public final NoPermissionBinding create(BindingEntry request) {
        // Puts the request under the key in the binding returned by copy(), then marks that key
        // true in the binding's flags map.
        NoPermissionBinding builder = ((NoPermissionBinding) reference).copy();
        String key = (String) latch;

        builder.put(key, request);
        ((Map) builder.flags).put(key, Boolean.TRUE);
        return builder;
    }

    public LastLocationListener(Object reference, Object latch) {
        this.reference = reference;
        this.latch = latch;
    }

    @Override
    public final void onComplete(Task task) {
        AtomicReference reference;
        CountDownLatch latch;

        reference = (AtomicReference) this.reference;
        latch = (CountDownLatch) this.latch;
        if (task.isSuccessful()) {
            reference.set((Location) task.getResult());
        }
        // Counts down whether or not the task succeeded, so a waiting thread wakes on failure too.
        latch.countDown();
    }

}
