package app.log;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * The app's logger: every caller passes a tag (a string or the calling object) and the parts of a message,
 * a Throwable among them logged with its stack trace.
 */
public final class AppLog {

   private AppLog() {
   }

   /**
    * Debug build switch: debug-only shortcuts and extra checks run only when it is true.
    */
   public static boolean DEBUG = false;

   /**
    * Test build switch (with DEBUG, licence checks are skipped and ads forced on): false in a release.
    */
   public static boolean TEST = false;

   /**
    * Debug switches the folder list's debug menu sets (saved in the debugMode pref: 1 verbose, 2 lock):
    * with DEBUG on, the lock screens are skipped unless debugLock is set.
    */
   public static boolean debugLock = false;
   public static boolean debugVerbose = false;

   /**
    * Runs the action on the main thread: at once when called there, else posted to it.
    */
   public static void runOnMain(Runnable action) {
      if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
         action.run();
      } else {
         new android.os.Handler(android.os.Looper.getMainLooper()).post(action);
      }
   }

   /**
    * Runs the action now; a failure is logged instead of thrown.
    */
   public static void awaitAction(Runnable action) {
      try {
         action.run();
      } catch (Throwable e) {
         write(Log.ERROR, "AppLog", "awaitAction failed", e);
      }
   }

   private static String tag(Object tag) {
      if (tag == null) {
         return "PG";
      }
      return tag instanceof String ? (String) tag : tag.getClass().getSimpleName();
   }

   private static void write(int priority, Object tag, Object... parts) {
      StringBuilder message = new StringBuilder();
      Throwable cause = null;
      for (Object part : parts) {
         if (part instanceof Throwable && cause == null) {
            cause = (Throwable) part;
         } else {
            message.append(message.length() > 0 ? " " : "").append(part);
         }
      }
      if (cause != null) {
         message.append('\n').append(Log.getStackTraceString(cause));
      }
      Log.println(priority, tag(tag), message.toString());
   }

   public static String format(Object value) {
      return String.valueOf(value);
   }

   public static void init(Object tag) {
      write(Log.DEBUG, tag, "init");
   }

   public static void logCreate(Object tag) {
      write(Log.DEBUG, tag, "onCreate");
   }

   public static void toast(Object context, Object... parts) {
      write(Log.INFO, context, parts);
      if (context instanceof Context) {
         StringBuilder text = new StringBuilder();
         for (Object part : parts) {
            text.append(part);
         }
         Toast.makeText((Context) context, text, Toast.LENGTH_SHORT).show();
      }
   }

   public static void verbose(Object tag, Object... parts) { write(Log.VERBOSE, tag, parts); }

   public static void trace(Object tag, Object... parts) { write(Log.VERBOSE, tag, parts); }

   public static void v(Object tag, Object... parts) { write(Log.VERBOSE, tag, parts); }

   public static void d(Object tag, Object... parts) { write(Log.DEBUG, tag, parts); }

   public static void debug(Object tag, Object... parts) { write(Log.DEBUG, tag, parts); }

   public static void log(Object tag, Object... parts) { write(Log.DEBUG, tag, parts); }

   public static void logDetails(Object tag, Object... parts) { write(Log.DEBUG, tag, parts); }

   public static void i(Object tag, Object... parts) { write(Log.INFO, tag, parts); }

   public static void info(Object tag, Object... parts) { write(Log.INFO, tag, parts); }

   public static void notice(Object tag, Object... parts) { write(Log.INFO, tag, parts); }

   public static void warn(Object tag, Object... parts) { write(Log.WARN, tag, parts); }

   public static void w(Object tag, Object... parts) { write(Log.WARN, tag, parts); }

   public static void warning(Object tag, Object... parts) { write(Log.WARN, tag, parts); }

   public static void logWarning(Object tag, Object... parts) { write(Log.WARN, tag, parts); }

   public static void warnException(Object tag, Object... parts) { write(Log.WARN, tag, parts); }

   public static void e(Object tag, Object... parts) { write(Log.ERROR, tag, parts); }

   public static void error(Object tag, Object... parts) { write(Log.ERROR, tag, parts); }

   public static void errorWithCause(Object tag, Object... parts) { write(Log.ERROR, tag, parts); }

   public static void exception(Object tag, Object... parts) { write(Log.ERROR, tag, parts); }

   public static void logError(Object tag, Object... parts) { write(Log.ERROR, tag, parts); }

   public static void logException(Object tag, Object... parts) { write(Log.ERROR, tag, parts); }

   public static void logThrowable(Object tag, Object... parts) { write(Log.ERROR, tag, parts); }

   public static void reportError(Object tag, Object... parts) { write(Log.ERROR, tag, parts); }
}
