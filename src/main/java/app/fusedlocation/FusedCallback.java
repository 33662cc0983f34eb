/*
 * Binder interface with two callbacks: a status result and a done signal.
 */
package app.fusedlocation;

import android.os.IInterface;

public interface FusedCallback extends IInterface {
    void onStatusResult(LocationStatusResult status);

    void onDone();
}
