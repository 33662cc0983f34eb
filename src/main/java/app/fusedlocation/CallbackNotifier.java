package app.fusedlocation;

public final class CallbackNotifier implements j4.ListenerHolder.b_2 {
    public final ClientConnector owner;

    public CallbackNotifier(ClientConnector owner) {
        this.owner = owner;
    }

    @Override
    public final void b() {
    }

    /**
     * The listener is ignored; it only releases the owner's client.
     */
    @Override
    public final void a(Object listener) {
        owner.client.release();
    }

}
