/*
 * Declares a startable and stoppable monitor with a NetworkInfo query and two listener kinds.
 * NetworkObserver receives NetworkInfo on change, while NetworkCallback gets a bare onAvailable
 * signal.
 */
package app.storage;

import app.model.NetworkInfo;

public interface ConnectionMonitor {
    void start();

    void stop();

    boolean hasCallback(NetworkCallback callback);

    void addObserver(NetworkObserver observer);

    boolean removeObserver(NetworkObserver observer);

    void addCallback(NetworkCallback callback);

    NetworkInfo getNetworkInfo();

    void removeCallback(NetworkCallback callback);

    void notifyObserver(NetworkObserver observer);

    interface NetworkObserver {
        void onNetworkChanged(NetworkInfo info);
    }

    interface NetworkCallback {
        void onAvailable();
    }
}
