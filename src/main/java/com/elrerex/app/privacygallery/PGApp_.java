/*
 * Sets up the application object: onCreate records the instance, creates the settings preferences
 * and then runs the base onCreate. Three startup hooks run on a background executor under the
 * shared serial "app_init", so they run one at a time, in the order submitted, off the main
 * thread.
 */
package com.elrerex.app.privacygallery;

import app.core.AppPrefs;

import org.androidannotations.api.BackgroundExecutor;

public final class PGApp_ extends PrivacyGalleryApp {
    /**
     * Set at the start of onCreate to the running application object.
     */
    private static PrivacyGalleryApp instance_;

    private void initDependencies() {
        this.settings = new AppPrefs(this);
    }

    @Override
    void registerNotificationChannels() {
        // Returns at once; any Throwable from the base method goes to the default
        // uncaught-exception handler rather than being dropped by the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "app_init") {
            @Override
            public void execute() {
                try {
                    PGApp_.super.registerNotificationChannels();
                } catch (Throwable th) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    @Override
    void setCrashlyticsProperties() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "app_init") {
            @Override
            public void execute() {
                try {
                    PGApp_.super.setCrashlyticsProperties();
                } catch (Throwable th) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    @Override
    void setupRemoteConfig() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "app_init") {
            @Override
            public void execute() {
                try {
                    PGApp_.super.setupRemoteConfig();
                } catch (Throwable th) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    @Override
    public void onCreate() {
        instance_ = this;
        // Settings are assigned before the base onCreate, so the base can already use them.
        initDependencies();
        super.onCreate();
    }
}
