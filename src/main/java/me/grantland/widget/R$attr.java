/*
 * Attribute resource ids; R$styleable.AutofitTextView holds the same values in order.
 */
package me.grantland.widget;

public final class R$attr {
    public static int minTextSize = 2130969718;      // attr id
    public static int precision = 2130969899;
    public static int sizeToFit = 2130970044;
}
