/*
 * Base for read-only, random-access lists whose subclasses supply size and get. Iteration, search,
 * equality, hashing and sub-ranges are all built on those two methods, so each costs one get call
 * per element visited. Empty lists share one iterator, and sub-ranges become SubList views that
 * keep a reference to this list. All four index-based mutators throw
 * UnsupportedOperationException.
 */
package app.fusedlocation;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

import javax.annotation.CheckForNull;

public abstract class ImmutableList extends ReadOnlyCollection implements List, RandomAccess {
    /**
     * A single iterator shared by every empty list. Its cursor never moves, because on an empty
     * list both next() and previous() throw. It is built over its own empty list: EMPTY is still
     * null here when RegularImmutableList is the first class loaded.
     */
    public static final ImmutableListIterator EMPTY_ITERATOR =
        new ImmutableListIterator(new RegularImmutableList(new Object[0], 0), 0);

    public @Override final Iterator iterator() {
        return this.listIterator(0);
    }

    /**
     * Writes elements 0 to size-1 into destination starting at slot 0. destination must be at
     * least size long, or the loop throws ArrayIndexOutOfBoundsException.
     */
    public @Override void copyInto(Object[] destination) {
        int i;
        int size;

        size = size();
        for (i = 0; i < size; i++) {
            destination[i] = this.get(i);
        }
    }

    public @Override final ListIterator listIterator() {
        return this.listIterator(0);
    }

    public @Override final ImmutableListIterator listIterator(int index) {
        // index may run from 0 to size inclusive; a value equal to size places the cursor at the
        // end.
        u6.Preconditions.checkPositionIndex(index, this.size());
        // Empty lists return the shared EMPTY_ITERATOR instead of allocating a new one. The check
        // above has already forced index to 0 for them.
        return this.isEmpty() ? ImmutableList.EMPTY_ITERATOR : new ImmutableListIterator(this, index);
    }

    public @Override ImmutableList subList(int fromIndex, int toIndex) {
        u6.Preconditions.checkPositionIndexes(fromIndex, toIndex, this.size());
        // The whole range returns this list, an empty range returns the shared EMPTY, and anything
        // else returns a view. For example, on a list of 5, subList(1, 3) gives a SubList with
        // offset 1 and length 2.
        int length = toIndex - fromIndex;
        if (length == this.size()) {
            return this;
        } else {
            if (length == 0) {
                return RegularImmutableList.EMPTY;
            }
            return new SubList(this, fromIndex, length);
        }
    }

    public @Override final boolean equals(@CheckForNull Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof List)) {
            return false;
        }
        List<?> that = (List<?>) object;
        int size = size();
        if (size != that.size()) {
            return false;
        }
        // Random-access lists are compared index by index. Other lists are read through their own
        // iterator instead of get.
        if (that instanceof RandomAccess) {
            for (int i = 0; i < size; i++) {
                if (!Equality.isEqual(this.get(i), that.get(i))) {
                    return false;
                }
            }
            return true;
        } else {
            // Walk both lists in step; they are equal only if both end together.
            ImmutableListIterator ownIterator = this.listIterator(0);
            Iterator<?> otherIterator = that.iterator();
            while (ownIterator.canMoveForward()) {
                if (!otherIterator.hasNext()
                        || !Equality.isEqual(ownIterator.nextElement(), otherIterator.next())) {
                    return false;
                }
            }
            return !otherIterator.hasNext();
        }
    }

    public @Override final int hashCode() {
        int size = size();
        int hashCode = 1;
        for (int i = 0; i < size; i++) {
            // Uses the same formula as List.hashCode, so this list hashes like any equal list. For
            // a one-element list [x] the result is 31 + x.hashCode().
            hashCode = 31 * hashCode + this.get(i).hashCode();
        }
        return hashCode;
    }

    public @Override final int indexOf(@CheckForNull Object object) {
        // A null argument returns -1 without scanning. Otherwise the argument's equals is tested
        // against each element, and the first match wins.
        if (object == null) {
            return -1;
        }
        int size = size();
        for (int i = 0; i < size; i++) {
            if (object.equals(this.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public @Override final boolean contains(@CheckForNull Object object) {
        return this.indexOf(object) >= 0;
    }

    public @Override final int lastIndexOf(@CheckForNull Object object) {
        if (object == null) {
            return -1;
        }
        // Scans from the end, so the first match found is the last occurrence.
        for (int i = size() - 1; i >= 0; i--) {
            if (object.equals(this.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Each index-based mutator below throws UnsupportedOperationException, so the list is never
     * changed.
     */
    @Deprecated
    public @Override final boolean addAll(int index, Collection newElements) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    public @Override final Object set(int index, Object element) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    public @Override final void add(int index, Object element) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    public @Override final Object remove(int index) {
        throw new UnsupportedOperationException();
    }

    /** A list is already its own list view. */
    @Deprecated
    public @Override final ImmutableList asImmutableList() {
        return this;
    }

    public @Override final ImmutableListIterator readOnlyIterator() {
        return this.listIterator(0);
    }

}
