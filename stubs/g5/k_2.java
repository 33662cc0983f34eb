package g5;

/**
 * Stand-in for the minified TaskCompletionSource: the producer side of its task {@code a}.
 */
public class k_2<T> {
    public final j_2 a = new j_2();

    /** Sets the result; throws when the task is already complete. */
    public void a(Object result) {
        if (!a.complete(result, null)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    /** Fails the task; throws when the task is already complete. */
    public void b(Exception exception) {
        if (!a.complete(null, exception)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    public void setResult(Object result) {
        a(result);
    }

    public boolean trySetResult(Object result) {
        return a.complete(result, null);
    }
}
