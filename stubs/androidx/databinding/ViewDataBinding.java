// Stand-in for androidx.databinding.ViewDataBinding (data-binding runtime, not served): the base of
// the generated bindings. It finds the bound views of an inflated layout (by the "layout/..." and
// "binding_N" tags the data-binding layouts carry, and by id), and runs the binding's
// executeBindings on the main thread after a rebind is requested, or at once through
// executePendingBindings.
package androidx.databinding;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class ViewDataBinding {
    private static final String BINDING_TAG_PREFIX = "binding_";
    private static final int BINDING_NUMBER_START = BINDING_TAG_PREFIX.length();
    private static final Map<View, ViewDataBinding> ROOT_BINDINGS = new WeakHashMap<>();
    private static final Handler UI_THREAD_HANDLER = new Handler(Looper.getMainLooper());

    private final View mRoot;
    private boolean mPendingRebind = false;
    private boolean mIsExecutingPendingBindings;
    private boolean mUnbound;

    private final Runnable mRebindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                mPendingRebind = false;
            }
            if (!mUnbound && mRoot.isAttachedToWindow()) {
                executePendingBindings();
            } else if (!mUnbound) {
                // Not shown yet: bind once the root is attached, as the library does.
                mRoot.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        v.removeOnAttachStateChangeListener(this);
                        executePendingBindings();
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                });
            }
        }
    };

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mRoot = root;
        if (Looper.myLooper() == null) {
            throw new IllegalStateException("DataBinding must be created in view's UI Thread");
        }
    }

    public View getRoot() {
        return mRoot;
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    protected abstract void executeBindings();

    public abstract boolean setVariable(int variableId, Object variable);

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    /** Runs the pending bindings now, on the calling (UI) thread. */
    public void executePendingBindings() {
        if (mIsExecutingPendingBindings) {
            requestRebind();
            return;
        }
        if (!hasPendingBindings()) {
            return;
        }
        mIsExecutingPendingBindings = true;
        try {
            executeBindings();
        } finally {
            mIsExecutingPendingBindings = false;
        }
    }

    /** Schedules executeBindings on the main thread; several requests before it runs make one pass. */
    protected void requestRebind() {
        synchronized (this) {
            if (mPendingRebind || mUnbound) {
                return;
            }
            mPendingRebind = true;
        }
        UI_THREAD_HANDLER.post(mRebindRunnable);
    }

    /**
     * Tells observers of this binding that a bound property changed. Nothing in this app registers
     * such observers, so no one is told.
     */
    public void notifyPropertyChanged(int fieldId) {
    }

    /** Stops further rebinds and forgets the root's binding. */
    public void unbind() {
        mUnbound = true;
        UI_THREAD_HANDLER.removeCallbacks(mRebindRunnable);
        ROOT_BINDINGS.remove(mRoot);
    }

    protected void setRootTag(View view) {
        ROOT_BINDINGS.put(view, this);
    }

    static ViewDataBinding getBinding(View view) {
        return view == null ? null : ROOT_BINDINGS.get(view);
    }

    protected static int getBuildSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    protected static int getColorFromResource(View view, int resourceId) {
        return view.getContext().getColor(resourceId);
    }

    /**
     * Collects the bound views of the tree under root into an array of numBindings slots: the root
     * tagged "layout/NAME_N" goes to slot N, a view tagged "binding_N" to slot N, and an untagged
     * view whose id viewsWithIds maps to a slot to that slot.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(bindingComponent, root, bindings, includes, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(DataBindingComponent bindingComponent, View view, Object[] bindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds, boolean isRoot) {
        if (getBinding(view) != null) {
            return;
        }
        Object objTag = view.getTag();
        final String tag = (objTag instanceof String) ? (String) objTag : null;
        boolean isBound = false;
        if (isRoot && tag != null && tag.startsWith("layout")) {
            final int underscoreIndex = tag.lastIndexOf('_');
            if (underscoreIndex > 0 && isNumeric(tag, underscoreIndex + 1)) {
                final int index = parseTagInt(tag, underscoreIndex + 1);
                if (bindings[index] == null) {
                    bindings[index] = view;
                }
                isBound = true;
            }
        } else if (tag != null && tag.startsWith(BINDING_TAG_PREFIX)) {
            int tagIndex = parseTagInt(tag, BINDING_NUMBER_START);
            if (bindings[tagIndex] == null) {
                bindings[tagIndex] = view;
            }
            isBound = true;
        }
        if (!isBound) {
            final int id = view.getId();
            if (id > 0 && viewsWithIds != null) {
                int index = viewsWithIds.get(id, -1);
                if (index >= 0 && bindings[index] == null) {
                    bindings[index] = view;
                }
            }
        }
        if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) view;
            final int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                mapBindings(bindingComponent, viewGroup.getChildAt(i), bindings, includes, viewsWithIds, false);
            }
        }
    }

    private static boolean isNumeric(String tag, int startIndex) {
        int length = tag.length();
        if (length == startIndex) {
            return false;
        }
        for (int i = startIndex; i < length; i++) {
            if (!Character.isDigit(tag.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static int parseTagInt(String str, int startIndex) {
        final int end = str.length();
        int val = 0;
        for (int i = startIndex; i < end; i++) {
            val *= 10;
            char c = str.charAt(i);
            val += c - '0';
        }
        return val;
    }

    /** Layouts included in a binding's layout that have bindings of their own. */
    protected static class IncludedLayouts {
    }
}
