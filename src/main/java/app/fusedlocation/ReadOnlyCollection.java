/*
 * Shared base for the immutable collections. Subclasses supply iteration, membership and copyInto,
 * and both toArray forms are built from copyInto and size. Every Collection mutator here is final
 * and throws UnsupportedOperationException, so a subclass cannot reopen writes through them. The
 * index range methods throw unless a subclass overrides them.
 */
package app.fusedlocation;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import javax.annotation.CheckForNull;

/**
 * Base of the immutable lists: a collection whose mutators all throw.
 */
public abstract class ReadOnlyCollection extends AbstractCollection {

    @Override
    public abstract Iterator iterator();

    @Override
    public abstract boolean contains(@CheckForNull Object object);

    /** Copies the elements into destination from index 0. */
    public abstract void copyInto(Object[] destination);

    /** The backing array, or null when there is none to share. */
    @CheckForNull
    public Object[] internalArray() {
        return null;
    }

    public int startIndex() {
        // Throws here, so call it only on a subclass that overrides it.
        throw new UnsupportedOperationException();
    }

    public int endIndex() {
        throw new UnsupportedOperationException();
    }

    /** True when this is a view over part of a larger backing array. */
    public abstract boolean isPartialView();

    public abstract ImmutableList asImmutableList();

    public abstract Iterator readOnlyIterator();

    @Override
    public final Object[] toArray() {
        // size() must equal the number of elements copyInto writes, or copyInto runs past the end
        // of this array.
        Object[] result = new Object[size()];
        copyInto(result);
        return result;
    }

    @Override
    public final Object[] toArray(Object[] other) {
        int size = size();
        // A destination that is too small is left untouched, and Arrays.copyOf makes a larger
        // array of the same component type instead; for example, length 2 with size 3 gives a new
        // array of length 3.
        Object[] result = other.length >= size ? other : Arrays.copyOf(other, size);
        copyInto(result);
        if (result.length > size) {
            // A null written right after the last element marks the end; for example, size 2 in a
            // length-5 array sets index 2 and leaves indexes 3 and 4 as they were.
            result[size] = null;
        }
        return result;
    }

    @Deprecated
    @Override
    public final boolean add(Object e) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public final boolean remove(Object o) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public final boolean addAll(Collection c) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public final boolean removeAll(Collection c) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public final boolean retainAll(Collection c) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public final void clear() {
        throw new UnsupportedOperationException();
    }
}
