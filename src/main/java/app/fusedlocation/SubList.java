/*
 * Read-only view of a range inside another ImmutableList, created by ImmutableList.subList. Each
 * index is shifted by offset into the parent, so elements are read through the parent and never
 * copied.
 */
package app.fusedlocation;

import javax.annotation.CheckForNull;

public final class SubList extends ImmutableList {
    public final transient int offset;
    public final ImmutableList parent;
    public final transient int length;

    public @Override final Object get(int index) {
        u6.Preconditions.checkElementIndex(index, length);
        // Index 0 of a view with offset 2 reads parent index 2.
        return parent.get(index + offset);
    }

    public SubList(ImmutableList parent, int offset, int length) {
        this.parent = parent;
        this.offset = offset;
        this.length = length;
    }

    public @Override final ImmutableList subList(int fromIndex, int toIndex) {
        u6.Preconditions.checkPositionIndexes(fromIndex, toIndex, length);
        // Nested ranges go back to the parent with the offset added, so views never stack. For
        // example, subList(1, 2) on a view with offset 2 asks the parent for 3 to 4.
        return parent.subList(fromIndex + offset, toIndex + offset);
    }

    public @Override final int endIndex() {
        // startIndex and endIndex add the parent's own start, giving this range's bounds within
        // the shared internal array.
        return parent.startIndex() + offset + length;
    }

    public @Override final int startIndex() {
        return parent.startIndex() + offset;
    }

    public @Override final boolean isPartialView() {
        return true;
    }

    public @Override @CheckForNull final Object[] internalArray() {
        return parent.internalArray();
    }

    public @Override final int size() {
        return length;
    }

}
