package app.peltatro;

import android.net.TrafficStats;
import android.os.SystemClock;

import app.claim.listener.SpeedListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Measures the upload speed from the platform's traffic counters once a second and tells the
 * listeners, on a background thread.
 */
public class TrafficSpeedMeasurer {
    /** ALL: the bytes sent by the whole device. */
    public enum TrafficType { ALL }

    private static final long INTERVAL_MS = 1000;
    /**
     * The listeners may be added or removed from other threads while measure walks the list on the
     * timer thread.
     */
    private final List<SpeedListener> listeners = new CopyOnWriteArrayList<>();
    private ScheduledExecutorService timer;
    private long startBytes, lastBytes, lastTime;

    public TrafficSpeedMeasurer(TrafficType mode) {
    }

    public void start() {
        // Both start from the current counter, so the first report covers one interval and the
        // total starts at zero.
        startBytes = lastBytes = sentBytes();
        lastTime = SystemClock.elapsedRealtime();
        timer = Executors.newSingleThreadScheduledExecutor();
        // The first measure runs one interval after start, and every measure runs on the
        // executor's thread.
        timer.scheduleAtFixedRate(this::measure, INTERVAL_MS, INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        if (timer != null) {
            timer.shutdownNow();
        }
    }

    public void addSpeedListener(SpeedListener listener) {
        listeners.add(listener);
    }

    public void removeSpeedListener(SpeedListener listener) {
        listeners.remove(listener);
    }

    // TrafficStats answers UNSUPPORTED (-1) where the device keeps no counters
    private static long sentBytes() {
        return Math.max(TrafficStats.getTotalTxBytes(), 0);
    }

    private void measure() {
        long now = SystemClock.elapsedRealtime();
        long bytes = sentBytes();
        // The max keeps two ticks in the same millisecond from dividing by zero. For example, 3000
        // bytes over 1500 ms gives 2000 B/s.
        double speed = (bytes - lastBytes) * 1000.0 / Math.max(now - lastTime, 1);
        lastBytes = bytes;
        lastTime = now;
        for (SpeedListener listener : listeners) {
            listener.onSpeed(speed, bytes - startBytes);
        }
    }
}
