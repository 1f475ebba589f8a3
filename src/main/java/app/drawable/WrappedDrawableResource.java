/*
 * Base resource holding one non-null Drawable, handing out instances of it and warming its bitmap
 * before drawing.
 */
package app.drawable;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.Preconditions;
import app.common.Recyclable;

public abstract class WrappedDrawableResource implements Recyclable, Initializable {
    protected final Drawable drawable;

    public WrappedDrawableResource(Drawable drawable) {
        this.drawable = Preconditions.checkNotNull(drawable);
    }

    @Override
    public final Drawable get() {
        Drawable.ConstantState constantState = this.drawable.getConstantState();
        // A drawable with constant state yields a new instance that shares that state, so each
        // caller gets its own object and bounds; without constant state, the held instance itself
        // is returned.
        return constantState == null ? this.drawable : constantState.newDrawable();
    }

    @Override
    public void initialize() {
        Drawable drawable = this.drawable;
        // For bitmap or GIF drawables, prepareToDraw is called on the bitmap or the first frame
        // ahead of drawing; other types are left alone.
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).getBitmap().prepareToDraw();
        } else if (drawable instanceof GifDrawable) {
            ((GifDrawable) drawable).getFirstFrame().prepareToDraw();
        }
    }
}
