package app.fusedlocation;

public final class CallbackStub extends FusedCallbackStub {
    public final a5.u_2 handler;
    public final g5.k_2 callback;

    /**
     * Passes the status on with a null result. onDone hands over to the handler.
     */
    @Override
    public final void onStatusResult(LocationStatusResult status) {
        c.e_2.v(status.status, null, callback);
    }

    @Override
    public final void onDone() {
        handler.zze();
    }

    public CallbackStub(g5.k_2 callback, CallbackConnector handler) {
        super();
        this.callback = callback;
        this.handler = handler;
    }
}
