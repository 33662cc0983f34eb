/*
 * Base list iterator whose three mutation methods all throw UnsupportedOperationException through
 * unsupported(). Subclasses supply only the movement and index methods.
 */
package app.fusedlocation;

import java.util.Iterator;
import java.util.ListIterator;

public abstract class UnmodifiableListIterator implements ListIterator, Iterator {
    /** @throws UnsupportedOperationException always */
    @Override
    public final void remove() {
        this.unsupported();
        throw null;
    }

    /** @throws UnsupportedOperationException always */
    @Override
    @Deprecated
    public final void set(Object e) {
        this.unsupported();
    }

    /** @throws UnsupportedOperationException always */
    @Override
    @Deprecated
    public final void add(Object e) {
        this.unsupported();
    }

    /** @throws UnsupportedOperationException always */
    @Deprecated
    public final void unsupported() {
        // Shared by remove, set and add, so all three fail the same way.
        throw new UnsupportedOperationException();
    }

}
