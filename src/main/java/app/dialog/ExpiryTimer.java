package app.dialog;

import android.os.SystemClock;

/**
 * A timer that expires a fixed time after start(); before the first start it counts as expired.
 */
public class ExpiryTimer {

    private final long durationMs;
    private long startedAt = -1L;

    public ExpiryTimer(long durationMs) {
        this.durationMs = durationMs;
    }

    public void start() {
        startedAt = SystemClock.elapsedRealtime();
    }

    public boolean isExpired() {
        return startedAt < 0 || SystemClock.elapsedRealtime() - startedAt >= durationMs;
    }
}
