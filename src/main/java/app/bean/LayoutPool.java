/*
 * Keeps per-layout pools of pre-inflated views so views can be handed out without inflating on the
 * spot. obtainView takes a pooled view when one is still alive and then tops the pool up by one
 * asynchronous inflation. On a miss it inflates synchronously and leaves the pool as it is. Pooled
 * views are held through soft references, so the garbage collector may clear them, and lookups
 * skip or prune cleared entries. Inflation goes through a ViewInflater, by default one shared
 * instance.
 */
package app.bean;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ContextThemeWrapper;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.LinkedList;

public class LayoutPool {

    private final ViewPool pool = new ViewPool();
    /**
     * Shared singleton; its async inflater is created on first use and reused by every LayoutPool.
     */
    private ViewInflater inflater = DefaultInflater.instance();


    private void preloadView(ViewGroup parent, final int layoutRes) {
        // The callback puts the finished view into the pool under the resource id reported by the
        // inflater.
        inflater.inflateAsync(parent, layoutRes, (resId, view) -> pool.release(resId, view));
    }

    public View obtainView(ViewGroup parent, int layoutRes, int preferredLiveCount) {
        View res = pool.acquire(layoutRes);
        if (res != null) {
            fillPool(parent, layoutRes, preferredLiveCount);
            return res;
        }
        // A synchronously inflated view is returned directly and is not added to the pool.
        return inflater.inflateSync(parent, layoutRes);
    }

    public void fillPoolTo(ViewGroup parent, int layoutRes, int preferredLiveCount, int maxPreloadCount) {
        // Counts only views already in the pool, so inflations still in flight are not included
        // and repeated calls before they finish can queue more.
        int count = pool.countLive(layoutRes);
        if (count < preferredLiveCount) {
            int preloadCount = preferredLiveCount - count;
            // A cap of zero or less means no cap. Example: preferred 4 with 1 live gives 3 wanted;
            // cap 1 queues one inflation, cap 0 queues all three.
            if (maxPreloadCount > 0) {
                preloadCount = Math.min(maxPreloadCount, preloadCount);
            }
            for (int i = 0; i < preloadCount; i++) {
                preloadView(parent, layoutRes);
            }
        }
    }

    public void fillPool(ViewGroup parent, int layoutRes, int preferredLiveCount) {
        // Adds at most one view per call, spreading refills across successive obtainView calls.
        fillPoolTo(parent, layoutRes, preferredLiveCount, 1);
    }

    private static class ViewPool {
        /**
         * Maps a layout resource id to a LinkedList of SoftReference to View.
         */
        private final SparseArray pools = new SparseArray();

        private View pollLiveView(LinkedList pool) {
            if (pool.isEmpty()) {
                return null;
            } else {
                View res = (View) ((SoftReference) pool.pop()).get();
                // Cleared references are discarded as they are popped, and the search recurses
                // until it finds a live view or empties the list.
                return res == null ? this.pollLiveView(pool) : res;
            }
        }

        public View acquire(int layoutRes) {
            LinkedList pool = this.poolFor(layoutRes);
            return this.pollLiveView(pool);
        }

        public LinkedList poolFor(int layoutRes) {
            // Creates and stores an empty list on first access, so callers never get null.
            LinkedList pool = (LinkedList) this.pools.get(layoutRes);
            if (pool == null) {
                pool = new LinkedList();
                this.pools.put(layoutRes, pool);
            }
            return pool;
        }

        public int countLive(int layoutRes) {
            LinkedList pool = this.poolFor(layoutRes);
            int count = 0;
            Iterator it = pool.iterator();
            while (it.hasNext()) {
                SoftReference ref = (SoftReference) it.next();
                if (ref.get() != null) {
                    ++count;
                } else {
                    // Prunes cleared references while counting.
                    it.remove();
                }
            }
            return count;
        }

        public void release(int layoutRes, View view) {
            // Null results from the inflater are dropped rather than pooled.
            if (view != null) {
                LinkedList pool = this.poolFor(layoutRes);
                pool.offer(new SoftReference(view));
            }
        }
    }

    public interface InflateCallback {
        void onInflated(int layoutRes, View view);
    }

    public interface ViewInflater {
        void inflateAsync(ViewGroup parent, int layoutRes, InflateCallback callback);

        View inflateSync(ViewGroup parent, int layoutRes);
    }

    public static class DefaultInflater implements ViewInflater {
        private androidx.asynclayoutinflater.view.AsyncLayoutInflater asyncInflater;

        private DefaultInflater() {
        }

        public static DefaultInflater instance() {
            return DefaultInflater.SingletonHolder.instance;
        }

        public static View inflateView(ViewGroup parent, int layoutRes) {
            Context ctx = parent.getContext();
            // Passing the parent with attachToRoot false gives the view the parent's layout params
            // without adding it to the parent.
            return LayoutInflater.from(ctx).inflate(layoutRes, parent, false);
        }


        @Override
        public void inflateAsync(final ViewGroup parent, final int layoutRes, final InflateCallback callback) {
            if (this.asyncInflater == null) {
                Context ctx = parent.getContext();
                // Built on the application context themed like the first parent's context, so
                // pooled views keep that theme but are not tied to the parent's own context; later
                // parents reuse this same inflater.
                ContextThemeWrapper context = new ContextThemeWrapper(ctx.getApplicationContext(), ctx.getTheme());
                this.asyncInflater = new androidx.asynclayoutinflater.view.AsyncLayoutInflater(context);
            }

            this.asyncInflater.inflate(layoutRes, parent, (view, resId, root) -> {
                if (callback != null) {
                    callback.onInflated(resId, view);
                }
            });
        }

        @Override
        public View inflateSync(ViewGroup parent, int layoutRes) {
            return inflateView(parent, layoutRes);
        }

        private static class SingletonHolder {
            static final DefaultInflater instance = new DefaultInflater();
        }
    }
}
