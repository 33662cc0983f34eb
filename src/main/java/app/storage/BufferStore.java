/*
 * Declares get, replace and clear operations on a single untyped ArrayList buffer.
 */
package app.storage;

import java.util.ArrayList;

public interface BufferStore {
    ArrayList getBuffer();

    void setBuffer(ArrayList buffer);

    void clear();
}
