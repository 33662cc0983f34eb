package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.Status;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the minified API call with a pending result: an i4.GoogleApiClient runs it with
 * {@code doExecute} on the API's client, and the result set once with {@code setResult} is read
 * with await.
 */
public abstract class PendingApiCall {
    public final i4.Api api;
    public final i4.GoogleApiClient client;
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile Object result;

    public PendingApiCall(i4.Api api, i4.GoogleApiClient client) {
        this.api = api;
        this.client = client;
    }

    /** The result that stands for a failure with this status. */
    public abstract Object createFailedResult(Status status);

    /** Runs the call on the API's client. */
    public abstract void doExecute(i4.Api.Client client);

    /** Hands a status on as the outcome of the call. */
    public abstract void setStatus(Status status);

    /** Sets the result; later results are ignored. */
    public final synchronized void setResult(Object value) {
        if (done.getCount() > 0) {
            result = value;
            done.countDown();
        }
    }

    /** The result, or the failure result for a timeout. */
    public final Object await(long time, TimeUnit unit) throws InterruptedException {
        return done.await(time, unit) ? result : createFailedResult(Status.RESULT_TIMEOUT);
    }
}
