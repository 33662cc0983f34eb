package u6;

/**
 * The index checks that the app's immutable lists call.
 */
public final class Preconditions {
    private Preconditions() {
    }

    /** Checks an element index: 0 <= index < size. */
    public static int checkElementIndex(int index, int size) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index " + index + " out of [0, " + size + ")");
        }
        return index;
    }

    /** Checks a position index: 0 <= index <= size. */
    public static int checkPositionIndex(int index, int size) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("position " + index + " out of [0, " + size + "]");
        }
        return index;
    }

    /** Checks a range of positions: 0 <= start <= end <= size. */
    public static void checkPositionIndexes(int start, int end, int size) {
        if (start < 0 || end < start || end > size) {
            throw new IndexOutOfBoundsException("range [" + start + ", " + end + ") out of [0, " + size + "]");
        }
    }
}
