package com.elrerex.app.privacygallery;

/**
 * Process-wide state flags.
 */
public final class AppState {

    /** Set once the app's first screen has started in this process. */
    public static volatile boolean appLaunched = false;

    private AppState() {
    }
}
