/*
 * Notifier that a listener holder runs once removal has finished. It ignores the listener it
 * receives and releases the owner connector's client; failed delivery does nothing.
 */
package app.fusedlocation;

public final class CallbackNotifier implements j4.ListenerHolder.Notifier {
    public final ClientConnector owner;

    public CallbackNotifier(ClientConnector owner) {
        this.owner = owner;
    }

    @Override
    public final void onNotifyListenerFailed() {
    }

    @Override
    public final void notifyListener(Object listener) {
        owner.client.release();
    }

}
