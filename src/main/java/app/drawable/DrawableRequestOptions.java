/*
 * Glide transition options for drawables that cross-fade. defaultOptions applies a cross-fade
 * built from a default DrawableCrossFadeFactory.Builder, and every with-method ends in
 * transition().
 */
package app.drawable;

import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

public final class DrawableRequestOptions extends TransitionOptions {
    public static DrawableRequestOptions defaultOptions() {
        return new DrawableRequestOptions().withCrossFade();
    }

    @Override
    public boolean equals(Object o) {
        // Equal only to another DrawableRequestOptions whose inherited settings match. hashCode
        // keeps the inherited value, so equal objects still hash alike.
        return (o instanceof DrawableRequestOptions) && super.equals(o);
    }

    public DrawableRequestOptions withCrossFade() {
        return withTransitionBuilder(new DrawableCrossFadeFactory.Builder());
    }

    public DrawableRequestOptions withTransitionBuilder(DrawableCrossFadeFactory.Builder builder) {
        return withTransitionOptions(builder.build());
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public DrawableRequestOptions withTransitionOptions(DrawableCrossFadeFactory crossFadeFactory) {
        return (DrawableRequestOptions) transition(crossFadeFactory);
    }
}
