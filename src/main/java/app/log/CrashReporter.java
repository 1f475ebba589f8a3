package app.log;

/**
 * Reports problems that did not crash the app (non-fatal errors and breadcrumbs) to the app's log.
 */
public final class CrashReporter {

   private static final String TAG = "CrashReporter";

   private CrashReporter() {
   }

   public static void report(String message, Throwable cause) {
      AppLog.error(TAG, "non-fatal: " + message, cause);
      CrashHandler.recordError(message + ": " + cause);
   }

   public static void log(String message) {
      AppLog.info(TAG, message);
   }

   public static void logException(String message, Throwable cause) {
      report(message, cause);
   }
}
