package j4;

/**
 * Stand-in for the minified listener-key factory.
 */
public final class ListenerHolders {
    private ListenerHolders() {
    }

    public static ListenerHolder.ListenerKey createListenerKey(Object listener, String type) {
        return new ListenerHolder.ListenerKey(listener, type);
    }
}
