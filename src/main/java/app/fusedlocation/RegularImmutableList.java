/*
 * Array-backed list with a shared EMPTY instance. Only slots 0 to count-1 belong to the list, so
 * the array may be longer than the list.
 */
package app.fusedlocation;

import java.util.Objects;

/**
 * An {@link ImmutableList} backed by the first {@code count} slots of an array.
 */
public final class RegularImmutableList extends ImmutableList {
  public static final RegularImmutableList EMPTY = new RegularImmutableList(new Object[0], 0);

  public final transient Object[] elements;
  public final transient int count;

  public RegularImmutableList(Object[] elements, int count) {
    this.elements = elements;
    this.count = count;
  }

  @Override
  public final void copyInto(Object[] target) {
    // target must hold at least count slots.
    System.arraycopy(elements, 0, target, 0, count);
  }

  /**
   * endIndex and startIndex give the used range of internalArray, from 0 to count.
   */
  @Override
  public final int endIndex() {
    return count;
  }

  @Override
  public final int startIndex() {
    return 0;
  }

  @Override
  public final Object[] internalArray() {
    return elements;
  }

  @Override
  public final int size() {
    return count;
  }

  @Override
  public final boolean isPartialView() {
    return false;
  }

  @Override
  public final Object get(int index) {
    u6.Preconditions.checkElementIndex(index, count);
    Object element = elements[index];
    // A slot holding null throws NullPointerException here, so get never returns null.
    Objects.requireNonNull(element);
    return element;
  }

}
