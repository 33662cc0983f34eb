package i4;

import android.content.Context;

/**
 * Stand-in for the minified Api type: a named service API, the key under which a
 * GoogleApiClient keeps its client, and the builder that makes that client.
 */
public final class Api {
    /** A connection to one API. */
    public interface Client {
    }

    /** The key of an API's client. */
    public static final class ClientKey {
    }

    /** Makes the client of an API. */
    public interface ClientBuilder {
        Client build(Context context);
    }

    public final String name;
    public final ClientBuilder builder;
    public final ClientKey key;

    public Api(String name, ClientBuilder builder, ClientKey key) {
        this.name = name;
        this.builder = builder;
        this.key = key;
    }
}
