package j4;

/**
 * Stand-in for the minified listener-key factory.
 */
public final class j_2 {
    private j_2() {
    }

    public static ListenerHolder.a_2 c(Object listener, String type) {
        return new ListenerHolder.a_2(listener, type);
    }
}
