package j4;

/**
 * Stand-in for the minified RemoteCall: work run on an API client that completes a task source.
 */
public interface o_2 {
    void i(i4.a_2.e_2 client, Object taskSource);
}
