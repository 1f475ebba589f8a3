package app.dialog;

import android.os.SystemClock;

/**
 * Started on creation; waitMinimum() sleeps for whatever is left of the minimum duration, so a short
 * operation still shows its progress for that long.
 */
public class MinDurationTimer {
    private final long startMillis;
    private final long minDurationMillis;

    public MinDurationTimer(long minDurationMillis) {
        this.minDurationMillis = minDurationMillis;
        this.startMillis = SystemClock.elapsedRealtime();
    }

    public void waitMinimum() {
        long left = minDurationMillis - (SystemClock.elapsedRealtime() - startMillis);
        if (left > 0) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
