package j4;

/**
 * Stand-in for Play services' ListenerHolder: keeps a listener and runs notifiers against it.
 */
public final class ListenerHolder {
    /** Runs against the listener ({@code a}), or is told that there is none ({@code b}). */
    public interface b_2 {
        void a(Object listener);

        void b();
    }

    /** Names a listener registration: the listener and its type. */
    public static final class a_2 {
        public final Object listener;
        public final String type;

        public a_2(Object listener, String type) {
            this.listener = listener;
            this.type = type;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof a_2 && ((a_2) other).listener == listener && ((a_2) other).type.equals(type);
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(listener) * 31 + type.hashCode();
        }
    }

    private volatile Object listener;
    public final a_2 key;

    public ListenerHolder(Object listener, String type) {
        this.listener = listener;
        this.key = j_2.c(listener, type);
    }

    /** Runs the notifier against the listener, or tells it that the listener was cleared. */
    public void b(b_2 notifier) {
        Object current = listener;
        if (current == null) {
            notifier.b();
            return;
        }
        try {
            notifier.a(current);
        } catch (RuntimeException e) {
            notifier.b();
            throw e;
        }
    }

    /** Lets the listener go; later notifiers reach none. */
    public void clear() {
        listener = null;
    }
}
