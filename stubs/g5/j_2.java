package g5;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the minified Task: a result or an exception that arrives once. Listeners run on
 * the completing thread, or at once when the task is already complete.
 */
public final class j_2 {
    private final List<e_2> listeners = new ArrayList<>();
    private boolean complete;
    private Object result;
    private Exception exception;

    /** Adds a completion listener. */
    public j_2 b(e_2 listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        listener.b(this);
        return this;
    }

    /** True when the task completed with a result. */
    public synchronized boolean m() {
        return complete && exception == null;
    }

    /** The result; throws when the task is not complete or failed. */
    public synchronized Object j() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new IllegalStateException("Task failed", exception);
        }
        return result;
    }

    /** The exception of a failed task, or null. */
    public synchronized Exception i() {
        return exception;
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    /** Completes the task once; returns false when it was already complete. */
    boolean complete(Object value, Exception error) {
        List<e_2> toNotify;
        synchronized (this) {
            if (complete) {
                return false;
            }
            complete = true;
            result = value;
            exception = error;
            toNotify = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (e_2 listener : toNotify) {
            listener.b(this);
        }
        return true;
    }
}
