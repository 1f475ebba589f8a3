/*
 * Accepts every Drawable and wraps it, unscaled, in a SizedDrawableResource; width, height and
 * options do not affect the result.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import app.common.Recyclable;
import decoder.DecodeOptions;
import decoder.SourceDecoder;

public class DrawableDecoder implements SourceDecoder {
    @Override // decoder.SourceDecoder
    public boolean canDecode(Object obj, DecodeOptions options) {
        return canHandleDrawable((Drawable) obj, options);
    }

    @Override // decoder.SourceDecoder
    public Recyclable decode(Object obj, int width, int height, DecodeOptions options) {
        return decodeDrawable((Drawable) obj, width, height, options);
    }

    public Recyclable decodeDrawable(Drawable drawable, int width, int height, DecodeOptions options) {
        // A null drawable yields a null resource instead of an exception.
        return SizedDrawableResource.wrap(drawable);
    }

    public boolean canHandleDrawable(Drawable drawable, DecodeOptions options) {
        // Always true, so this decoder takes any Drawable it is offered.
        return true;
    }
}
