package app.fusedlocation;

public final class ClearStub extends FusedCallbackStub {
    public final g5.k_2 task;
    public final a5.r_2 controller;

    public ClearStub(g5.k_2 task, ClientConnector controller) {
        this.task = task;
        this.controller = controller;
    }

    /**
     * Passes the status on with a null result. onDone hands over to the controller.
     */
    @Override
    public final void onStatusResult(LocationStatusResult status) {
        c.e_2.v(status.status, null, task);
    }

    @Override
    public final void onDone() {
        controller.c();
    }
}
