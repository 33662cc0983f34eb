package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.Status;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the minified API call with a pending result: a GoogleApiClient (i4.e_2) runs it
 * with {@code j} on the API's client, and the result set once with {@code f} is read with await.
 */
public abstract class a_2 {
    public final i4.a_2 api;
    public final i4.e_2 client;
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile Object result;

    public a_2(i4.a_2 api, i4.e_2 client) {
        this.api = api;
        this.client = client;
    }

    /** The result that stands for a failure with this status. */
    public abstract Object c(Status status);

    /** Runs the call on the API's client. */
    public abstract void j(i4.a_2.e_2 client);

    /** Hands a status on as the outcome of the call. */
    public abstract void a(Status status);

    /** Sets the result; later results are ignored. */
    public final synchronized void f(Object value) {
        if (done.getCount() > 0) {
            result = value;
            done.countDown();
        }
    }

    /** The result, or the failure result for a timeout. */
    public final Object await(long time, TimeUnit unit) throws InterruptedException {
        return done.await(time, unit) ? result : c(Status.RESULT_TIMEOUT);
    }
}
