/*
 * Concrete LicenseManager returned by getInstance: the constructor fills prefs and context from
 * the given Context, showGuideForLicNotWorking is posted to the UI thread, and verifyLicense runs
 * on a background executor, so both return before their work runs.
 */
package app.license;

import android.content.Context;

import app.core.AppPrefs;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class LicenseManagerImpl extends LicenseManager {

  private Context hostContext;

  private LicenseManagerImpl(Context context) {
    this.hostContext = context;
    init();
  }

  public static LicenseManagerImpl create(Context context) {
    return new LicenseManagerImpl(context);
  }

  private void init() {
    prefs = new AppPrefs(hostContext);
    context = hostContext;
  }

  @Override
  public void showGuideForLicNotWorking(final String source) {
    // Empty id and zero delay; the dialog is then built on the main thread.
    UiThreadExecutor.runTask("", new Runnable() {

      @Override
      public void run() {
        LicenseManagerImpl.super.showGuideForLicNotWorking(source);
      }
    }, 0L);
  }

  @Override
  public void verifyLicense(final LicenseProtocol service) {
    // Task with empty id, no delay and empty serial; anything escaping the base method is passed
    // to the default uncaught-exception handler.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          LicenseManagerImpl.super.verifyLicense(service);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
}
