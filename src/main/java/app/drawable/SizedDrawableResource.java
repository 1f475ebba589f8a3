/*
 * Drawable resource sized at 4 bytes per intrinsic pixel, with nothing to release.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import app.common.Recyclable;

final class SizedDrawableResource extends WrappedDrawableResource {
    private SizedDrawableResource(Drawable drawable) {
        super(drawable);
    }

    static Recyclable wrap(Drawable drawable) {
        if (drawable != null) {
            return new SizedDrawableResource(drawable);
        }
        return null;
    }

    @Override // app.common.Recyclable
    public int getCount() {
        // Drawables without an intrinsic size report -1, so a -1 by 10 drawable gives -40, which
        // the floor raises to 1.
        return Math.max(1, this.drawable.getIntrinsicWidth() * this.drawable.getIntrinsicHeight() * 4);
    }

    @Override // app.common.Recyclable
    public Class getItemClass() {
        return this.drawable.getClass();
    }

    @Override // app.common.Recyclable
    public void recycle() {
    }
}
