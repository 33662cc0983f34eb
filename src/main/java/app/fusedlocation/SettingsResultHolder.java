package app.fusedlocation;

import com.google.android.gms.common.api.Status;

/**
 * Holds a fixed result together with the callback it belongs to, and completes the callback
 * when the service reports its status.
 */
public final class SettingsResultHolder extends j4.f_2 {

    public final Object result;
    public final g5.k_2 callback;

    public SettingsResultHolder(Boolean result, g5.k_2 callback) {
        this.result = result;
        this.callback = callback;
    }

    @Override
    public final void onResult(Status status) {
        c.e_2.v(status, result, callback);
    }

}
