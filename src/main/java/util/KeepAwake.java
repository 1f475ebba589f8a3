package util;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU running while a long hide or unhide runs with the screen off: a partial wake lock,
 * held until {@link #release()} or at most 30 minutes.
 */
public final class KeepAwake {
    private static final long MAX_HOLD_MS = 30 * 60 * 1000L;
    private final PowerManager.WakeLock wakeLock;

    private KeepAwake(PowerManager.WakeLock wakeLock) {
        this.wakeLock = wakeLock;
    }

    public static KeepAwake acquire(Context context) {
        PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "privacygallery:operation");
        lock.setReferenceCounted(false);
        lock.acquire(MAX_HOLD_MS);
        return new KeepAwake(lock);
    }

    public void release() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
