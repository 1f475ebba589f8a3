/*
 * Each call to create returns a new CloseGuard instance.
 */
package android.guard;

import android.util.CloseGuard;

public abstract class CloseGuardFactory {

    public static CloseGuard create() {
        return new CloseGuard();
    }
}
