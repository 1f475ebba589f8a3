/*
 * Builds object pools on top of BoundedPool that never return null: acquire takes a pooled object
 * or makes one from the Factory, and release runs a Resetter before returning the object to the
 * pool. Poolable objects have their PoolState marked released on release and unmarked on acquire.
 * List pools clear each list on release; the resetter used by createPool does nothing.
 */
package pool;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import recycling.BoundedPool;
import recycling.ObjectPool;

public abstract class FactoryPools {
    /**
     * Leaves released objects unchanged.
     */
    private static final Resetter NO_OP_RESETTER = new Resetter() {
        @Override
        public void reset(Object obj) {
        }
    };

    public interface Factory {
        Object create();
    }

    public interface Poolable {
        PoolState getPoolState();
    }

    public interface Resetter {
         void reset(Object obj);
    }

    private static final class ResettingPool implements ObjectPool {
        private final Factory factory;
        private final ObjectPool pool;
        private final Resetter resetter;

        ResettingPool(ObjectPool pool, Factory factory, Resetter resetter) {
            this.pool = pool; this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public boolean release(Object obj) {
            // The object is marked and reset before the underlying pool gets it, so it is already
            // clean whenever another caller can acquire it.
            if (obj instanceof Poolable) {
                ((Poolable) obj).getPoolState().setReleased(true);
            }
            this.resetter.reset(obj);
            return this.pool.release(obj);
        }

        @Override
        public Object acquire() {
            // A null result means the underlying pool had nothing stored, so the factory makes a
            // fresh object.
            Object obj = this.pool.acquire();
            if (obj == null) {
                obj = this.factory.create();
                // Level 2 is Log.VERBOSE.
                if (Log.isLoggable("FactoryPools", 2)) { Log.v("FactoryPools", "Created new " + String.valueOf(obj.getClass())); }
            }
            if (obj instanceof Poolable) {
                ((Poolable) obj).getPoolState().setReleased(false);
            }
            return obj;
        }
    }

    private static ObjectPool wrapWithDefaultResetter(ObjectPool pool, Factory factory) { return wrap(pool, factory, getDefaultResetter()); }

    private static ObjectPool wrap(ObjectPool pool, Factory factory, Resetter resetter) { return new ResettingPool(pool, factory, resetter); }

    private static Resetter getDefaultResetter() { return NO_OP_RESETTER; }

    /**
     * i is passed straight to BoundedPool.
     */
    public static ObjectPool createPool(int i, Factory factory) { return wrapWithDefaultResetter(new BoundedPool(i), factory); }

    public static ObjectPool createDefaultPool() { return createListPool(20); }

    /**
     * Pools of ArrayLists that are cleared on release; createDefaultPool uses 20 here.
     */
    public static ObjectPool createListPool(int i) {
        return wrap(new BoundedPool(i), new Factory() {

            @Override // pool.FactoryPools.Factory
            public List create() { return new ArrayList(); }
        }, new Resetter() {
            public void clear(List list) { list.clear(); }

            @Override
            public void reset(Object obj) { clear((List) obj); }
        });
    }
}
