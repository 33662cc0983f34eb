/*
 * Declares a registry of BroadcastReceiver objects keyed by ReceiverType, with register,
 * unregister-by-type and lookup operations.
 */
package app.storage;

import android.content.BroadcastReceiver;

import app.receivers.ReceiverType;

public interface ReceiverBinder {
    void registerReceiver(ReceiverType type, BroadcastReceiver receiver);

    void unregisterReceiver(ReceiverType type);

    BroadcastReceiver getReceiver(ReceiverType type);
}
