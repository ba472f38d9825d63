/*
 * Stand-in for Firebase Performance Monitoring's Trace (com.google.firebase:firebase-perf is not on
 * Maven Central): times the span between start() and stop() and logs it; nothing is uploaded.
 */
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;

public class Trace {

    private final String name;
    private long startTime = -1;

    public Trace(@NonNull String name) {
        this.name = name;
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (startTime >= 0) {
            Log.d("FirebasePerformance", "Trace " + name + ": " + (SystemClock.elapsedRealtime() - startTime) + " ms");
            startTime = -1;
        }
    }
}
