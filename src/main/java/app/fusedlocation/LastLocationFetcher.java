/*
 * Fetches the last known location as a blocking call through a connected client. It starts a
 * last-location request, registers a LastLocationListener that stores the result and releases a
 * latch, then waits up to 30 seconds. It returns the stored location once the task completes; that
 * value is null if the task failed. It returns null on timeout, or at once if starting the request
 * threw.
 */
package app.fusedlocation;

import android.location.Location;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.location.LastLocationRequest;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class LastLocationFetcher implements a5.FusedLocationProviderApi {

    public final Location fetchLastLocation(i4.GoogleApiClient client) {
        boolean interrupted;
        long remainingNanos;
        long deadline;
        AtomicReference reference;
        CountDownLatch latch;
        boolean completed;
        TaskCompletionSource taskSource;

        Preconditions.checkArgument(client != null, "GoogleApiClient parameter is required.");
        LocationClient connection = (LocationClient) client.getClient(LocationApis.clientKey);
        reference = new AtomicReference();
        latch = new CountDownLatch(1);

        taskSource = new TaskCompletionSource();

        try {
            connection.getLastLocation(new LastLocationRequest.Builder().build(), taskSource);
        } catch (Exception e) {
            return null;
        }
        // Runnable::run runs the listener on whatever thread completes the task, so the latch is
        // released without a separate executor.
        taskSource.getTask().addOnCompleteListener(Runnable::run, new app.fusedlocation.LastLocationListener(reference, latch));
        TimeUnit timeUnit = TimeUnit.SECONDS;
        interrupted = false;
        // Wait up to 30 seconds, keeping the wait going across interrupts and restoring the flag afterwards.
        try {
            completed = false;
            remainingNanos = timeUnit.toNanos(30L);
            deadline = System.nanoTime() + remainingNanos;
            while(true) {
                try {
                    // A true result means the latch reached zero before the remaining time ran
                    // out.
                    completed = latch.await(remainingNanos, TimeUnit.NANOSECONDS);
                    break;
                } catch(InterruptedException iex) {
                    interrupted = true;
                }
                // After an interrupt, the wait resumes with only the time left until the deadline.
                // For example, an interrupt at 10 seconds leaves about 20 seconds.
                remainingNanos = deadline - System.nanoTime();
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
        // A failed task still counts the latch down, so completed can be true while the reference
        // stays null.
        return completed ? (Location)reference.get() : null;
    }
}
