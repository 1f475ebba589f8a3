package me.grantland.widget;

public final class R$styleable {
    /**
     * obtainStyledAttributes returns values in this array's order, which the index constants below
     * rely on.
     */
    public static int[] AutofitTextView = {2130969718, 2130969899, 2130970044}; // array
    // indexes into the AutofitTextView array (matches order of the array above)
    public static int AutofitTextView_minTextSize = 0;
    public static int AutofitTextView_precision = 1;
    public static int AutofitTextView_sizeToFit = 2;
}
