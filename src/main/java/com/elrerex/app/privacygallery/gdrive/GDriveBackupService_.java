/*
 * Generated subclass of the Drive backup service that fills in its dependencies and changes
 * threading. It sets driveHelper and backupHelper before the parent's onCreate runs, sends
 * doBackup to a background executor and sends showMessage to the UI thread. The static
 * intentBuilder gives callers a builder aimed at this subclass.
 */
package com.elrerex.app.privacygallery.gdrive;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class GDriveBackupService_
  extends GDriveBackupService
{
  public static GDriveBackupIntentBuilder intentBuilder(Context context) {
    return new GDriveBackupIntentBuilder(context);
  }

  private void initDependencies() {
    // Both helpers are assigned here, and onCreate calls this before super.onCreate, so the
    // parent's startup code can already use them.
    driveHelper = DriveHelper.getInstance_(this, null);
    backupHelper = BackupHelper.getInstance_(this, null);
  }

  @Override
  void doBackup(final ArrayList<File> files, final String folderName) {
    // The parent's doBackup runs on a background worker, so this call returns at once.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          GDriveBackupService_.super.doBackup(files, folderName);

        } catch (Throwable e) {
          // Errors from the backup go to the thread's default uncaught-exception handler.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });

  }

  @Override
  void showMessage(final String value) {
    // The message is posted to the main thread, so doBackup can call it from the background
    // worker.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        GDriveBackupService_.super.showMessage(value);

      }
    }, 0L);

  }

  @Override
  public void onCreate() {
    initDependencies();

    super.onCreate();

  }

  public static class GDriveBackupIntentBuilder
    extends ServiceIntentBuilder<GDriveBackupIntentBuilder>
  {

    public GDriveBackupIntentBuilder(Context context) {
      super(context, GDriveBackupService_.class);

    }

  }

}
