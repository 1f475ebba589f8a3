package app.log;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the warnings and errors recorded during an operation and writes them to the log file
 * (<external storage>/.pg_log) when asked to flush.
 */
public final class CrashHandler {

   private static final String TAG = "CrashHandler";
   private static final int MAX_RECORDS = 200;
   private static final List<String> records = new ArrayList<>();
   private static int failureCount = 0;

   private CrashHandler() {
   }

   private static synchronized void record(String level, String message) {
      if (records.size() >= MAX_RECORDS) {
         records.remove(0);
      }
      String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
      records.add(time + " " + level + " " + message);
   }

   public static void recordWarning(String message) {
      AppLog.warn(TAG, message);
      record("W", message);
   }

   public static void recordError(String message) {
      AppLog.error(TAG, message);
      record("E", message);
   }

   public static synchronized void reportFailure() {
      failureCount++;
      record("E", "failure #" + failureCount);
   }

   /** Forgets what was recorded and not yet flushed. */
   public static synchronized void reset() {
      records.clear();
      failureCount = 0;
   }

   public static void flush() {
      flushLogs();
   }

   /** Appends the recorded lines to the log file and forgets them. */
   public static synchronized void flushLogs() {
      if (records.isEmpty()) {
         return;
      }
      File logFile = new File(Environment.getExternalStorageDirectory(), ".pg_log");
      try (FileWriter writer = new FileWriter(logFile, true)) {
         for (String line : records) {
            writer.write(line);
            writer.write('\n');
         }
         records.clear();
      } catch (IOException e) {
         AppLog.warn(TAG, "can't write " + logFile, e);
      }
   }
}
