package i4;

import android.content.Context;

/**
 * Stand-in for the minified Api type: a named service API, the key under which a GoogleApiClient
 * (i4.e_2) keeps its client, and the builder that makes that client.
 */
public final class a_2 {
    /** A connection to one API. */
    public interface e_2 {
    }

    /** The key of an API's client. */
    public static final class f_2 {
    }

    /** Makes the client of an API. */
    public interface b_2 {
        e_2 build(Context context);
    }

    public final String name;
    public final b_2 builder;
    public final f_2 key;

    public a_2(String name, b_2 builder, f_2 key) {
        this.name = name;
        this.builder = builder;
        this.key = key;
    }
}
