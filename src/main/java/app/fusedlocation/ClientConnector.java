/*
 * Removal hook that, once removal is done, asks the client's listener holder to run a
 * CallbackNotifier, which releases that same client.
 */
package app.fusedlocation;

public final class ClientConnector extends a5.BaseRemovalHook {
    public final ClientHolder client;

    public ClientConnector(ClientHolder client) {
        this.client = client;
    }

    @Override
    public final void onRemoved() {
        j4.ListenerHolder holder = client.getClient();
        CallbackNotifier notifier = new CallbackNotifier(this);
        holder.notifyListener(notifier);
    }
}
