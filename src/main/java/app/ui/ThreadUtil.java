/*
 * Runs work with every Throwable logged rather than propagated, and sleeps without surfacing
 * interruption.
 */
package app.ui;

import app.log.AppLog;

public abstract class ThreadUtil {
    public static void runSafely(Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable e) {
            AppLog.logException("ThreadUtil", e);
        }
    }

    public static void sleepQuietly(final long millis) {
        try {
            // An interrupt simply ends the sleep early.
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
        }
    }


}
