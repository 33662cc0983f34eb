/*
 * Declares insert, delete-by-id and clear operations for stored Task entries.
 */
package app.storage;

import app.tasks.Task;

public interface EntryStore {
    void insert(Task task);

    boolean deleteById(long id);

    void clear();
}
