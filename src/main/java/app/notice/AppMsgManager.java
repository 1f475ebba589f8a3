/*
 * Schedules AppMsg banners for one activity through its own Handler messages. enqueue adds a
 * banner to a priority queue and calls scheduleNext, which posts an animate-in for the head unless
 * that head is already showing. animateIn attaches and fades in the view, then either posts a
 * delayed animate-out after the banner's duration or, for duration -1, moves the banner to the
 * showing queue. animateOut cancels, fades out and posts scheduleNext again. Managers live in a
 * static WeakHashMap keyed by activity, and one application lifecycle callback clears and drops
 * the matching manager when an activity is destroyed; the queues are unsynchronized, so use stays
 * on the handler's thread.
 */
package app.notice;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.WeakHashMap;

class AppMsgManager extends Handler implements Comparator {

    static interface LifecycleHook {
        void register(Application application);
    }

    static class LifecycleRegistrar implements Application.ActivityLifecycleCallbacks, LifecycleHook {

        /**
         * Held weakly so that the registrar does not keep the Application reachable by itself.
         */
        private WeakReference app;

        LifecycleRegistrar() {
        }

        public void register(Application app) {
            // Registers again only when the application differs from the one last seen, so the
            // same app does not get duplicate callbacks.
            if (this.app == null || this.app.get() != app) {
                this.app = new WeakReference(app);
                app.registerActivityLifecycleCallbacks(this);
            }
        }

        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        public void onActivityDestroyed(Activity activity) {
            // Runs for every destroyed activity of the app; removeManager does nothing when that
            // activity has no manager.
            AppMsgManager.removeManager(activity);
        }
    }

    private static class RemoveViewListener implements Animation.AnimationListener {

        private final AppMsg msg;

        private RemoveViewListener(AppMsg msg) {
            this.msg = msg;
        }

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            final View view = this.msg.getView();
            if (this.msg.isFloating()) {
                // A floating view is removed from its parent; a non-floating one is only set to
                // GONE further down.
                final ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    // Posting defers removeView until after the animation callback, which runs
                    // inside the parent's draw pass.
                    parent.post(new Runnable() {
                        public void run() {
                            parent.removeView(view);
                        }
                    });
                    return;
                }
                return;
            }
            view.setVisibility(View.GONE);
        }

        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Weak keys let a destroyed activity be collected even if its entry was never removed
     * explicitly.
     */
    private static WeakHashMap managers;
    private static LifecycleHook lifecycleHook;
    /**
     * Ordered by compare, so the highest priority is at the head; banners of equal priority come
     * out in no guaranteed order.
     */
    private final Queue pending = new PriorityQueue(1, this);
    /**
     * Holds banners with duration -1 once they are shown, so the next pending banner can take the
     * head.
     */
    private final Queue showing = new LinkedList();

    private AppMsgManager() {
    }

    private void animateIn(AppMsg msg) {
        View view = msg.getView();
        // The view is attached only the first time; a banner that is still attached is only
        // animated again.
        if (view.getParent() == null) {
            ViewGroup parent = msg.getParent();
            ViewGroup.LayoutParams lp = msg.getLayoutParams();
            if (parent != null) {
                parent.addView(view, lp);
            } else {
                // With no parent set, the view goes into the activity's content through
                // addContentView, using the full-width params from getLayoutParams.
                msg.getActivity().addContentView(view, lp);
            }
        }
        // Stops any fade still running on the view so that the fade-in starts cleanly.
        view.clearAnimation();
        view.startAnimation(msg.inAnimation);
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        final int duration = msg.getDuration();
        // For a timed banner, such as INFO at 3000 ms, the animate-out is posted 3000 ms later and
        // the banner stays at the head of pending until then, which makes scheduleNext wait.
        if (duration != -1) {
            Message animateOutMsg = obtainMessage(-1040155167);
            animateOutMsg.obj = msg;
            sendMessageDelayed(animateOutMsg, duration);
            return;
        }
        // Assumes the banner being shown is the head of pending, which holds because scheduleNext
        // only posts the head.
        this.showing.add(this.pending.poll());
    }

    private void animateOut(AppMsg msg) {
        // cancel calls animateOut again only while msg is still queued; it removes msg first, so
        // this nested call returns without recursing.
        cancel(msg);
        View view = msg.getView();
        ViewGroup parent = (ViewGroup) view.getParent();
        // Fades out only views still attached; RemoveViewListener then removes or hides the view
        // once the fade ends.
        if (parent != null) {
            msg.outAnimation.setAnimationListener(new RemoveViewListener(msg));
            view.clearAnimation();
            view.startAnimation(msg.outAnimation);
        }
        // Hiding a banner always triggers a check for the next one.
        sendMessage(obtainMessage(794631));
    }

    private void scheduleNext() {
        if (!this.pending.isEmpty()) {
            AppMsg msg = (AppMsg) this.pending.peek();
            if (msg.isShowing()) {
                // Re-checks after the display time plus both fade lengths; an untimed banner at
                // the head posts nothing here.
                if (msg.getDuration() != -1) {
                    sendMessageDelayed(obtainMessage(794631),
                        ((long) msg.getDuration()) + (msg.inAnimation.getDuration() + msg.outAnimation.getDuration()));
                    return;
                }
                return;
            }
            Message animateInMsg = obtainMessage(-1040157475);
            // Attaching the banner as obj lets cancel remove exactly this banner's pending posts.
            animateInMsg.obj = msg;
            sendMessage(animateInMsg);
        }
    }

    static void registerLifecycle(Activity context) {
        // A single hook, created on first use, serves all managers.
        if (lifecycleHook == null) {
            lifecycleHook = new LifecycleRegistrar();
        }
        lifecycleHook.register(context.getApplication());
    }

    static int compareInts(int lhs, int rhs) {
        // Reversed on purpose: for priorities 5 and 2, compareInts(5, 2) returns -1, so 5 sorts
        // ahead of 2.
        return lhs < rhs ? 1 : lhs == rhs ? 0 : -1;
    }

    static synchronized AppMsgManager getManager(Activity activity) {
        AppMsgManager msgManager;
        synchronized (AppMsgManager.class) {
            if (managers == null) {
                managers = new WeakHashMap(1);
            }
            msgManager = (AppMsgManager) managers.get(activity);
            if (msgManager == null) {
                msgManager = new AppMsgManager();
                // The lifecycle hook is registered when a manager is first created for an
                // activity.
                registerLifecycle(activity);
                managers.put(activity, msgManager);
            }
        }
        return msgManager;
    }

    /**
     * Copies into dest only the banners whose views are currently showing.
     */
    static void filterShowing(Collection<AppMsg> source, Collection<AppMsg> dest) {
        for (AppMsg msg : source) {
            if (msg.isShowing()) {
                dest.add(msg);
            }
        }
    }

    static synchronized void removeManager(Activity activity) {
        synchronized (AppMsgManager.class) {
            if (managers != null) {
                AppMsgManager manager = (AppMsgManager) managers.remove(activity);
                if (manager != null) {
                    // Clears the manager's posted messages and queues before the manager is
                    // dropped, so no callback fires for a destroyed activity.
                    manager.clearAll();
                }
            }
        }
    }

    void enqueue(AppMsg msg) {
        this.pending.add(msg);
        // Default fades are loaded only when the caller left them null, and before scheduleNext,
        // because scheduleNext and animateIn read them.
        if (msg.inAnimation == null) {
            msg.inAnimation = AnimationUtils.loadAnimation(msg.getActivity(), android.R.anim.fade_in);
        }
        if (msg.outAnimation == null) {
            msg.outAnimation = AnimationUtils.loadAnimation(msg.getActivity(), android.R.anim.fade_out);
        }
        scheduleNext();
    }

    void clearAll() {
        // All three message kinds are removed first so that none fires during or after the clear.
        removeMessages(794631);
        removeMessages(-1040157475);
        removeMessages(-1040155167);
        // cancelAll fades out the visible banners; the clears below then drop any that never
        // showed.
        cancelAll();
        this.pending.clear();
        this.showing.clear();
    }

    public int compare(Object lhs, Object rhs) {
        return comparePriority((AppMsg) lhs, (AppMsg) rhs);
    }

    void cancel(AppMsg msg) {
        // This membership check makes a second cancel of the same banner do nothing.
        if (this.pending.contains(msg) || this.showing.contains(msg)) {
            removeMessages(794631, msg);
            removeMessages(-1040157475, msg);
            removeMessages(-1040155167, msg);
            this.pending.remove(msg);
            this.showing.remove(msg);
            animateOut(msg);
        }
    }

    void cancelAll() {
        // The set copy avoids modifying the queues while iterating over them, and it holds a
        // banner found in both queues only once.
        Collection<AppMsg> messages = new HashSet();
        filterShowing(this.pending, messages);
        filterShowing(this.showing, messages);
        for (AppMsg msg : messages) {
            cancel(msg);
        }
    }

    public int comparePriority(AppMsg lhs, AppMsg rhs) {
        return compareInts(lhs.priority, rhs.priority);
    }

    // Message codes: -1040157475 shows a message, -1040155167 hides it, 794631 schedules the next one
    public void handleMessage(Message msg) {
        // The what codes are those posted by scheduleNext, animateIn and animateOut; any other
        // code goes to Handler's default handling.
        switch (msg.what) {
            case -1040157475:
                animateIn((AppMsg) msg.obj);
                return;
            case -1040155167:
                cancel((AppMsg) msg.obj);
                return;
            case 794631:
                scheduleNext();
                return;
            default:
                super.handleMessage(msg);
                return;
        }
    }
}
