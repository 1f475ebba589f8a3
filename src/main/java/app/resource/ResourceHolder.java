/*
 * Base for Recyclable wrappers around one non-null object: the count is fixed at 1, the item class
 * is the object's runtime class, and recycle does nothing unless a subclass overrides it.
 */
package app.resource;

import app.common.Recyclable;
import util.Preconditions;

public abstract class ResourceHolder<T> implements Recyclable<T> {
    protected final T data;

    public ResourceHolder(T data) {
        this.data = Preconditions.checkNotNull(data);
    }

    @Override
    public final int getCount() {
        return 1;
    }

    @Override
    public Class<T> getItemClass() {
        // Uses the runtime class, so a subclass of T yields that subclass.
        return (Class<T>) data.getClass();
    }

    @Override
    public final T get() {
        return data;
    }

    @Override
    public void recycle() {
        // Do nothing.
    }
}
