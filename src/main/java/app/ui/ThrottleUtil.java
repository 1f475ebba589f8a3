/*
 * Gates calls app-wide through one synchronized timestamp: shouldRun returns true at most once per
 * interval.
 */
package app.ui;

public abstract class ThrottleUtil {
    private static long intervalMs = 1000;
    private static long lastCallTime = 0;

    public static boolean shouldRun() {
        synchronized (ThrottleUtil.class) {
            // For example, after a true at time t, a call at t+500 is false and one at t+1001 is
            // true; exactly t+1000 is still false, and the initial 0 lets the first call through.
            if (lastCallTime <= 0 || (System.currentTimeMillis() - lastCallTime) > intervalMs) {
                lastCallTime = System.currentTimeMillis();
                return true;
            }
            return false;
        }
    }
}
