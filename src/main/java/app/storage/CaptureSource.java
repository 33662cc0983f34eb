/*
 * Declares a source of capture lists, all or per Task, reporting through a CaptureListener.
 */
package app.storage;

import app.capture.CaptureListener;
import app.tasks.Task;

import java.util.ArrayList;

public interface CaptureSource {
    void setListener(CaptureListener listener);

    ArrayList getCaptures();

    ArrayList getCapturesFor(Task item);
}
