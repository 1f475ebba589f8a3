/*
 * Lets subclasses expose an int attribute as an android.util.Property by implementing setIntValue
 * and getValue. The generic set casts the value to Integer and forwards it, so a null value fails
 * when it is unboxed. toProperty wraps the same pair in an android.util.IntProperty, so animators
 * can set primitive ints directly.
 */
package animation2;

import android.util.Property;

public abstract class IntProperty extends Property {

    public IntProperty() {
        super(Integer.class, null);
    }

    public abstract void setIntValue(Object attrs, int value);

    public abstract Integer getValue(Object attrs);

    public Property toProperty() {
        return new android.util.IntProperty(null) {

            @Override
            public void setValue(Object object, int value) {
                IntProperty.this.setIntValue(object, value);
            }

            @Override
            public Integer get(Object object) {
                return IntProperty.this.getValue(object);
            }
        };
    }

    public final void setValue(Object attrs, Integer value) {
        setIntValue(attrs, value);
    }

    @Override
    public void set(Object attrs, Object value) {
        setValue(attrs, (Integer) value);
    }
}
