/*
 * Adds assign, which takes the source, the destination binding and a destination value, alongside
 * the convert inherited from Converter.
 */
package convert;

import binding.StickyMessageBinding;

public interface WritableConverter<S, D> extends Converter<S, D> {

    @Override
    D convert(S source, StickyMessageBinding<D> destBinding);

    void assign(S source, StickyMessageBinding<D> destBinding, D destValue);
}
