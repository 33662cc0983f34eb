/* Stand-in for the minified measurement (analytics) service of Play services; see README "Stand-ins". */
package d5;

import android.util.Log;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The measurement service: its log ({@code log}) and its worker thread ({@code getWorker()}). */
public class MeasurementService {
    public final ServiceLog log = new ServiceLog();
    private final Worker worker = new Worker();

    public Worker getWorker() {
        return worker;
    }

    /** Runs the service's work, one task at a time, on its own thread. */
    public static final class Worker {
        private final ExecutorService executor = Executors.newSingleThreadExecutor();

        public void execute(Runnable work) {
            executor.execute(work);
        }
    }

    /** The service's log; {@code error} is its error level. */
    public static final class ServiceLog {
        public final LogLevel error = new LogLevel(Log.ERROR);

        public ServiceLog b() {
            return this;
        }
    }

    /** One level of the service's log. */
    public static final class LogLevel {
        private final int priority;

        LogLevel(int priority) {
            this.priority = priority;
        }

        public void log(String code, String message) {
            Log.println(priority, "Measurement", code + ": " + message);
        }
    }
}
