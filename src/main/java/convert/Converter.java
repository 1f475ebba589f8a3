package convert;

import binding.StickyMessageBinding;

/**
 * Converts a source value to the value for a destination binding.
 * @param <S> The type of the source value.
 * @param <D> The type of the destination value.
 */
public interface Converter<S, D> {
    /**
     * Converts the source value to the destination value.
     * @param source The source value.
     * @param destBinding The destination binding.
     * @return The value for the destination.
     */
    D convert(S source, StickyMessageBinding<D> destBinding);
}
