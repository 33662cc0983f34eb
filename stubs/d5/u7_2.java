/* Stand-in for the minified measurement (analytics) service of Play services; see README "Stand-ins". */
package d5;

import android.util.Log;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The measurement service: its log ({@code v}) and its worker thread ({@code a()}). */
public class u7_2 {
    public final c_2 v = new c_2();
    private final b_2 worker = new b_2();

    public b_2 a() {
        return worker;
    }

    /** Runs the service's work, one task at a time, on its own thread. */
    public static final class b_2 {
        private final ExecutorService executor = Executors.newSingleThreadExecutor();

        public void o(Runnable work) {
            executor.execute(work);
        }
    }

    /** The service's log; {@code p} is its error level. */
    public static final class c_2 {
        public final d_2 p = new d_2(Log.ERROR);

        public c_2 b() {
            return this;
        }
    }

    /** One level of the service's log. */
    public static final class d_2 {
        private final int priority;

        d_2(int priority) {
            this.priority = priority;
        }

        public void b(String code, String message) {
            Log.println(priority, "Measurement", code + ": " + message);
        }
    }
}
