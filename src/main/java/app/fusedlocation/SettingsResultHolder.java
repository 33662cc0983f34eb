package app.fusedlocation;

/**
 * Holds a fixed result together with the callback it belongs to.
 */
public final class SettingsResultHolder extends j4.f_2 {

    public final Object result;
    public final g5.k_2 callback;

    public SettingsResultHolder(Boolean result, g5.k_2 callback) {
        this.result = result;
        this.callback = callback;
    }

}
