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
public class GoogleApiClient {
    private final Map<Api.ClientKey, Api.Client> clients = new HashMap<>();

    public GoogleApiClient(Context context, Api... apis) {
        for (Api api : apis) {
            clients.put(api.key, api.builder.build(context));
        }
    }

    /** The client of the API with this key. */
    public Api.Client getClient(Api.ClientKey key) {
        Api.Client client = clients.get(key);
        if (client == null) {
            throw new IllegalArgumentException("API not added to this client");
        }
        return client;
    }

    /** Runs the call on its API's client; a call that throws gets an internal-error status. */
    public <T extends com.google.android.gms.common.api.internal.PendingApiCall> T execute(T call) {
        try {
            call.doExecute(getClient(call.api.key));
        } catch (Exception e) {
            call.setStatus(new Status(CommonStatusCodes.INTERNAL_ERROR, String.valueOf(e)));
        }
        return call;
    }
}
