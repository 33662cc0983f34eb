package j4;

/**
 * Stand-in for Play services' ListenerHolder: keeps a listener and runs notifiers against it.
 */
public final class ListenerHolder {
    /** Runs against the listener ({@code notifyListener}), or is told that there is none ({@code onNotifyListenerFailed}). */
    public interface Notifier {
        void notifyListener(Object listener);

        void onNotifyListenerFailed();
    }

    /** Names a listener registration: the listener and its type. */
    public static final class ListenerKey {
        public final Object listener;
        public final String type;

        public ListenerKey(Object listener, String type) {
            this.listener = listener;
            this.type = type;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof ListenerKey && ((ListenerKey) other).listener == listener && ((ListenerKey) other).type.equals(type);
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(listener) * 31 + type.hashCode();
        }
    }

    private volatile Object listener;
    public final ListenerKey key;

    public ListenerHolder(Object listener, String type) {
        this.listener = listener;
        this.key = ListenerHolders.createListenerKey(listener, type);
    }

    /** Runs the notifier against the listener, or tells it that the listener was cleared. */
    public void notifyListener(Notifier notifier) {
        Object current = listener;
        if (current == null) {
            notifier.onNotifyListenerFailed();
            return;
        }
        try {
            notifier.notifyListener(current);
        } catch (RuntimeException e) {
            notifier.onNotifyListenerFailed();
            throw e;
        }
    }

    /** Lets the listener go; later notifiers reach none. */
    public void clear() {
        listener = null;
    }
}
