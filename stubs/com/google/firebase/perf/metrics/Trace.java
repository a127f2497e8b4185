// Stand-in for Firebase Performance Monitoring's trace (com.google.firebase.perf.metrics.Trace): times
// the span between start and stop and counts its metrics; a stopped trace logs itself and takes no
// more metrics, as the real one.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Trace {
    private final String name;
    private final Map<String, Long> metrics = new HashMap<>();
    private long startTime = -1;
    private long stopTime = -1;

    public Trace(String name) {
        this.name = name;
    }

    public synchronized void start() {
        if (startTime < 0) {
            startTime = SystemClock.elapsedRealtime();
        }
    }

    public synchronized void stop() {
        if (startTime >= 0 && stopTime < 0) {
            stopTime = SystemClock.elapsedRealtime();
            Log.d("FirebasePerformance", "trace " + name + ": " + (stopTime - startTime) + " ms, metrics " + metrics);
        }
    }

    public synchronized void incrementMetric(String metricName, long incrementBy) {
        if (stopTime >= 0) {
            Log.w("FirebasePerformance", "trace " + name + " already stopped, metric " + metricName + " dropped");
            return;
        }
        Long value = metrics.get(metricName);
        metrics.put(metricName, (value == null ? 0 : value) + incrementBy);
    }
}
