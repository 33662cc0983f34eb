package i4;

import android.content.Context;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the minified GoogleApiClient: builds one client per API it is given and runs API
 * calls on them.
 */
public class e_2 {
    private final Map<a_2.f_2, a_2.e_2> clients = new HashMap<>();

    public e_2(Context context, a_2... apis) {
        for (a_2 api : apis) {
            clients.put(api.key, api.builder.build(context));
        }
    }

    /** The client of the API with this key. */
    public a_2.e_2 g(a_2.f_2 key) {
        a_2.e_2 client = clients.get(key);
        if (client == null) {
            throw new IllegalArgumentException("API not added to this client");
        }
        return client;
    }

    /** Runs the call on its API's client; a call that throws gets an internal-error status. */
    public <T extends com.google.android.gms.common.api.internal.a_2> T execute(T call) {
        try {
            call.j(g(call.api.key));
        } catch (Exception e) {
            call.a(new Status(CommonStatusCodes.INTERNAL_ERROR, String.valueOf(e)));
        }
        return call;
    }
}
