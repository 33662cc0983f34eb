/*
 * Declares a queue of Connection tasks with batch enqueue, peek, listing, clearing and release.
 * Registered TaskListener objects are passed the Connection that changed.
 */
package app.storage;

import app.model.Connection;

import java.util.ArrayList;
import java.util.List;

public interface TaskQueue {
    int enqueueAll(ArrayList batch);

    void clearPending();

    List<Connection> getTasks();

    void addListener(TaskListener listener);

    void removeListener(TaskListener listener);

    Connection peekTask();

    void release();

    interface TaskListener {
        void onTaskChanged(Connection connection);
    }
}
