package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.elrerex.app.privacygallery.GalleryActivity;

/**
 * Locks the app after it was left. An activity calls onLeave() when it goes to the background and
 * checkLock(leftAt) when it comes back; lock() runs when the time away reached the timeout.
 * The static prepareLeaveWithoutLock(activity) is called before an in-app launch that leaves the
 * activity (picker, share sheet, custom tab, another screen), so that leave does not lock the app.
 */
public abstract class TimeLocker {
    private String tag = "TimeLocker";
    private long timeoutMillis = 0;

    public abstract void lock();

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /** Returns the time the app was left (elapsed realtime, ms). */
    public long onLeave() {
        return SystemClock.elapsedRealtime();
    }

    /** Locks if the app was left (leftAt > 0) at least the timeout ago. */
    public void checkLock(long leftAt) {
        if (leftAt > 0 && SystemClock.elapsedRealtime() - leftAt >= timeoutMillis) {
            lock();
        }
    }

    public static void prepareLeaveWithoutLock(Context activity) {
        if (activity instanceof GalleryActivity) {
            ((GalleryActivity) activity).dontExistOnLeaveThisTime();
        }
    }
}
