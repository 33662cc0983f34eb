package app.fusedlocation;

public final class SetResultStub extends FusedCallbackStub {
    public final g5.k_2 callback;
    public final Object result;

    /**
     * Passes the status on together with the result fixed at construction. onDone has nothing to
     * do.
     */
    @Override
    public final void onStatusResult(LocationStatusResult status) {
        c.e_2.v(status.status, result, callback);
    }

    @Override
    public final void onDone() {
    }

    public SetResultStub(Boolean bool, g5.k_2 callback) {
        super();
        result = bool;
        this.callback = callback;
    }
    
}
