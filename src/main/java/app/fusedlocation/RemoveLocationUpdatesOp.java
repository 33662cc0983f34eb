package app.fusedlocation;

public final class RemoveLocationUpdatesOp extends LocationApiOp {
    public final a5.f_2 listener;

    public RemoveLocationUpdatesOp(i4.e_2 e_, a5.f_2 listener) {
        super(e_);
        this.listener = listener;
    }

    /**
     * e must be a ConnectionDataSourceBase, or the cast throws.
     */
    @Override
    public final void j(i4.a_2.e_2 e) {
        ConnectionDataSourceBase m = (ConnectionDataSourceBase) e;
        String simpleName = a5.f_2.class.getSimpleName();
        // The key pairs the listener with the simple name of a5.f_2.
        j4.i_2.a_2 key = j4.j_2.c(this.listener, simpleName);
        g5.k_2 taskSource = new g5.k_2();
        taskSource.a.b(new j4.n0_2(this));
        m.removeLocationUpdates(key, true, taskSource);
    }
}
