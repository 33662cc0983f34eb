/*
 * Declares a view of device connectivity: transport type, capability flags, signal strength,
 * download speed, metering and connection state. It also has add and remove pairs for lost and
 * capability-change listeners.
 */
package app.storage;

import app.model.ConnectionState;

import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.ArrayList;

public interface NetworkTracker {
    void addLostListener(LostListener listener);

    int getTransportType();

    void removeLostListener(LostListener listener);

    void addChangeListener(ChangeListener listener);

    void removeChangeListener(ChangeListener listener);

    Integer getSignalStrength();

    ArrayList getNetworks();

    ConnectionState getActiveInfo();

    int getCapabilityFlags();

    Boolean getDownloadSpeed();

    boolean isMetered();

    boolean isConnected();

    ConnectionState getLinkInfo();

    /**
     * RefreshListener has no registration method here; LostListener and ChangeListener receive the
     * affected android.net.Network, the latter with its new NetworkCapabilities.
     */
    interface RefreshListener {
        void onRefresh();
    }

    interface LostListener {
        void onLost(Network network);
    }

    interface ChangeListener {
        void onCapabilitiesChanged(Network network, NetworkCapabilities newCapabilities);
    }
}
