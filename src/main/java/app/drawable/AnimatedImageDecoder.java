/*
 * Decodes animated WebP, and on API 31 and later animated AVIF, into an AnimatedImageDrawable
 * using the platform ImageDecoder. Two SourceDecoder wrappers, one for ByteBuffer input and one
 * for InputStream input, each share an instance that holds Glide's header parsers and a buffer
 * pool. canDecode sniffs the header type. decode builds an ImageDecoder source, passes the
 * requested size and options to SizingHeaderListener, and wraps the result in a Recyclable. decode
 * throws IOException for input that does not come out animated.
 */
package app.drawable;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import app.common.Recyclable;
import app.resource.SizingHeaderListener;
import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import decoder.DecodeOptions;
import decoder.SourceDecoder;
import pool.BufferPool;
import util.BitmapUtils;
import util.BufferUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class AnimatedImageDecoder {
    private final BufferPool arrayPool;
    /**
     * Glide header parsers, passed to ImageHeaderParserUtils to identify the image type.
     */
    private final List parsers;

    private AnimatedImageDecoder(List list, BufferPool arrayPool) {
        this.parsers = list;
        this.arrayPool = arrayPool;
    }

    /**
     * Wraps a new AnimatedImageDecoder over the given parsers and pool in the ByteBuffer-reading
     * decoder.
     */
    public static SourceDecoder createByteBufferDecoder(List list, BufferPool arrayPool) {
        return new ByteBufferDecoder(new AnimatedImageDecoder(list, arrayPool));
    }

    /**
     * ANIMATED_WEBP gives true on any API level, and ANIMATED_AVIF gives true only when SDK_INT is
     * at least 31; any other type, GIF included, gives false.
     */
    private boolean isAnimatedType(ImageHeaderParser.ImageType imageType) {
        if (imageType != ImageHeaderParser.ImageType.ANIMATED_WEBP) {
            return Build.VERSION.SDK_INT >= 31 && imageType == ImageHeaderParser.ImageType.ANIMATED_AVIF;
        }
        return true;
    }

    public static SourceDecoder createStreamDecoder(List list, BufferPool arrayPool) {
        return new StreamDecoder(new AnimatedImageDecoder(list, arrayPool));
    }

    /**
     * The listener receives width, height and options and is called with the image header before
     * decoding. If ImageDecoder returns any drawable other than an AnimatedImageDrawable, the call
     * fails with IOException rather than returning a static image.
     */
    Recyclable decode(ImageDecoder.Source source, int width, int height, DecodeOptions options) throws IOException {
        ImageDecoder.OnHeaderDecodedListener listener = new SizingHeaderListener(width, height, options);
        Drawable drawable = ImageDecoder.decodeDrawable(source, listener);
        if (drawable instanceof AnimatedImageDrawable) {
            return new AnimatedDrawableResource((AnimatedImageDrawable) drawable);
        }
        throw new IOException("Received unexpected drawable type for animated image, failing: " + drawable);
    }

    boolean isAnimatedStream(InputStream inputStream) throws IOException {
        // Header checks on streams get the pool for buffering; buffers are parsed without it.
        return isAnimatedType(ImageHeaderParserUtils.getType(this.parsers, inputStream, this.arrayPool));
    }

    boolean isAnimatedBuffer(ByteBuffer byteBuffer) throws IOException {
        return isAnimatedType(ImageHeaderParserUtils.getType(this.parsers, byteBuffer));
    }

    private static final class AnimatedDrawableResource implements Recyclable {
        private final AnimatedImageDrawable drawable;

        AnimatedDrawableResource(AnimatedImageDrawable animatedImageDrawable) {
            this.drawable = animatedImageDrawable;
        }

        @Override // app.common.Recyclable
        public int getCount() {
            // The size estimate is twice one ARGB_8888 frame: at 4 bytes per pixel, a 100x50
            // drawable counts 100*50*4*2 = 40,000.
            return this.drawable.getIntrinsicWidth() * this.drawable.getIntrinsicHeight() * BitmapUtils.getBytesPerPixel(Bitmap.Config.ARGB_8888) * 2;
        }

        @Override // app.common.Recyclable
        public Class getItemClass() {
            // Reports the Drawable base class rather than the concrete drawable type.
            return Drawable.class;
        }

        @Override // app.common.Recyclable
        public AnimatedImageDrawable get() {
            return this.drawable;
        }

        @Override // app.common.Recyclable
        public void recycle() {
            // Stops playback and drops the animation callbacks, so nothing keeps driving the
            // drawable after release.
            this.drawable.stop();
            this.drawable.clearAnimationCallbacks();
        }
    }

    private static final class ByteBufferDecoder implements SourceDecoder {
        private final AnimatedImageDecoder decoder;

        ByteBufferDecoder(AnimatedImageDecoder animatedImageDecoder) {
            this.decoder = animatedImageDecoder;
        }

        @Override // decoder.SourceDecoder
        public boolean canDecode(Object obj, DecodeOptions options) throws IOException {
            // Casts without checking, so input that is not a ByteBuffer throws ClassCastException.
            return canHandleBuffer((ByteBuffer) obj, options);
        }

        @Override // decoder.SourceDecoder
        public Recyclable decode(Object obj, int width, int height, DecodeOptions options) throws IOException {
            return decodeBuffer((ByteBuffer) obj, width, height, options);
        }

        public Recyclable decodeBuffer(ByteBuffer byteBuffer, int width, int height, DecodeOptions options) throws IOException {
            return this.decoder.decode(ImageDecoder.createSource(byteBuffer), width, height, options);
        }

        public boolean canHandleBuffer(ByteBuffer byteBuffer, DecodeOptions options) throws IOException {
            return this.decoder.isAnimatedBuffer(byteBuffer);
        }
    }

    private static final class StreamDecoder implements SourceDecoder {
        private final AnimatedImageDecoder decoder;

        StreamDecoder(AnimatedImageDecoder animatedImageDecoder) {
            this.decoder = animatedImageDecoder;
        }

        @Override // decoder.SourceDecoder
        public boolean canDecode(Object obj, DecodeOptions options) throws IOException {
            return canHandleStream((InputStream) obj, options);
        }

        @Override // decoder.SourceDecoder
        public Recyclable decode(Object obj, int width, int height, DecodeOptions options) throws IOException {
            return decodeStream((InputStream) obj, width, height, options);
        }

        public Recyclable decodeStream(InputStream inputStream, int width, int height, DecodeOptions options) throws IOException {
            // The stream passes through BufferUtils.fromStream before ImageDecoder sees it,
            // whereas the buffer path hands its ByteBuffer over directly.
            return this.decoder.decode(ImageDecoder.createSource(BufferUtils.fromStream(inputStream)), width, height, options);
        }

        public boolean canHandleStream(InputStream inputStream, DecodeOptions options) throws IOException {
            return this.decoder.isAnimatedStream(inputStream);
        }
    }
}
