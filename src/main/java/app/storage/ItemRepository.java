/*
 * Declares queries over stored Task items: lookup, index, id, size, time, priority and staleness
 * per item. It also covers pending, completed and failed lists and a last-sync timestamp.
 */
package app.storage;

import app.tasks.Task;

import java.util.ArrayList;

public interface ItemRepository {
    int countItems(Task item);

    ArrayList getPending();

    long getItemTime(Task item);

    long getLastSync();

    ArrayList getCompleted();

    long getItemSize(Task item);

    ArrayList getFailed();

    boolean hasItem(Task item);

    Task findItem(Task item);

    ArrayList<Task> getAll();

    int indexOfItem(Task item);

    long getItemId(Task item);

    Task removeItem(Task item);

    void setLastSync(long timestamp);

    boolean isStale(Task item);

    int priorityOf(Task item);
}
