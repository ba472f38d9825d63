package co.uk.zaltevel.android.performance;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.Objects;

/**
 * Class wrapping the Firebase performance {@link Trace} functionality to allow easy
 * instantiations for page load monitoring.
 *
 */

public class PageLoadTrace {

    /**
     * Class member to store the object of the underlying performance Trace.
     */
    private Trace trace;

    /**
     * Constructs a new instance of PageLoadTrace object taking the given name as the name of the trace.
     * Once the Trace is constructed, it has still not started performance monitoring. The {@link #start()}
     * method must be called to mark the start of performance monitoring and {@link #stop()}
     * method must be called to mark the termination of the performance monitoring.
     *
     * @param name The name of the trace.
     */
    public PageLoadTrace(String name) {
        // Throws NullPointerException if getInstance() returns null, so no trace is built.
        Objects.requireNonNull(FirebasePerformance.getInstance());
        // Each PageLoadTrace owns its own Trace under the given name. Nothing is measured until
        // start().
        trace = FirebasePerformance.getInstance().newTrace(name);
    }

    /**
     * Marks the start of performance monitoring.
     */
    public void start() {
        // Call before stop(); the time between the two is what is recorded.
        trace.start();
    }

    /**
     * Marks the end of performance monitoring.
     */
    public void stop() {
        trace.stop();
    }
}
