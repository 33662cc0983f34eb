package app.fusedlocation;

import java.util.NoSuchElementException;

/**
 * Iterator for immutable lists.
 */
public final class ImmutableListIterator extends UnmodifiableListIterator {
    public final int count; // size of list
    public int cursor; // index of the element returned by the next call to next()
    public final ImmutableList list;

    /**
     * @param list the list that the iterator will iterate over
     * @param start index of first call to next()
     */
    public ImmutableListIterator(ImmutableList list, int start) {
        // The size is read once; the list cannot be changed through its own methods, so count
        // stays valid while iterating.
        int size = list.size();
        u6.Preconditions.checkPositionIndex(start, size);
        this.count = size;
        this.cursor = start;
        this.list = list;
    }

    // Returns the element at the cursor and moves the cursor forward.
    public final Object nextElement() {
        if (!canMoveForward()) {
            throw new NoSuchElementException();
        }
        // Post-increment returns the element at the old cursor, so after next() nextIndex() is one
        // past the element just returned.
        return list.get(cursor++);
    }

    // Moves the cursor back and returns the element at its new position.
    public final Object previousElement() {
        if (!canMoveBackward()) {
            throw new NoSuchElementException();
        }
        // Pre-decrement means previous() right after next() returns the same element again.
        return list.get(--cursor);
    }

    // True if the cursor is before the end of the list.
    public final boolean canMoveForward() {
        return cursor < count;
    }

    // True if the cursor is after the start of the list.
    public final boolean canMoveBackward() {
        return cursor > 0;
    }

    @Override
    public final boolean hasNext() {
        return canMoveForward();
    }

    @Override
    public final boolean hasPrevious() {
        return canMoveBackward();
    }

    @Override
    public final Object next() {
        return nextElement();
    }

    @Override
    public final int nextIndex() {
        return cursor;
    }

    @Override
    public final Object previous() {
        return previousElement();
    }

    @Override
    public final int previousIndex() {
        // Gives -1 when the cursor is at the start.
        return cursor - 1;
    }
}
