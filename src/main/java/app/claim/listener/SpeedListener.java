package app.claim.listener;

/** Told the current upload speed (bytes per second) and the bytes sent so far. */
public interface SpeedListener {
    /**
     * Speed comes first and the running total second; both are double, so swapped arguments still
     * compile.
     */
    void onSpeed(double upSpeed, double total);
}
