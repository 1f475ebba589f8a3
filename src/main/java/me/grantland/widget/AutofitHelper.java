/*
 * Shrinks a TextView's text size so its text fits the view's width and line limit, staying between
 * a minimum and a maximum size. Once enabled, a text watcher and a layout listener call autofit on
 * every text or layout change; autofit measures with a private TextPaint, binary-searches a size,
 * applies it in pixels and tells registered listeners about any change. While the helper resizes,
 * isAutofitting makes setTextSize return early, so only outside size changes update
 * originalTextSize, which is restored when fitting is disabled. The setters for limits, lines and
 * precision re-run autofit only when the value actually changes.
 */
package me.grantland.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * This helper class manages resizing TextView text to fit within bounds.
 */
public class AutofitHelper {
    /**
     * Fallback resources for unit conversion when the view has no context.
     */
    private static final Resources systemResources = Resources.getSystem();

    private TextWatcher textWatcher = new AutofitTextWatcher();
    private View.OnLayoutChangeListener layoutChangeListener = new LayoutChangeListener();

    /**
     * Created on the first addOnTextSizeChangeListener call; null means there are no listeners.
     */
    private ArrayList<OnTextSizeChangeListener> listeners;

    private TextView textView;
    /**
     * Scratch paint: autofitText copies the view's paint into it and changes its size, leaving the
     * view's own paint untouched while measuring.
     */
    private TextPaint textPaint;

    private boolean enabled;
    /**
     * Set only around the autofitText call, so setTextSize can ignore calls that arrive during the
     * helper's own resize.
     */
    private boolean isAutofitting;

    // gets set in the constructor below
    private int maxLines;

    private float minTextSize;
    private float maxTextSize;
    /**
     * Size in pixels that is put back when fitting is disabled.
     */
    private float originalTextSize;
    /**
     * Width in pixels at which the binary search interval stops narrowing; the default is 0.5.
     */
    private float precision;

    private AutofitHelper(TextView textView) {
        float scaledDensity = textView.getContext().getResources().getDisplayMetrics().scaledDensity;

        this.textView = textView;
        this.textPaint = new TextPaint();
        // The current size, already in pixels, becomes both the restore size and, below, the
        // default maximum.
        setOriginalTextSize(textView.getTextSize());

        this.maxLines = getMaxLines(this.textView);
        // 8sp to px
        this.minTextSize = scaledDensity * 8;
        this.maxTextSize = originalTextSize;
        this.precision = 0.5f;
    }

    private void autofit() {
        // Sizes are read before and after so listeners only hear about real changes.
        final float oldSize = textView.getTextSize();
        isAutofitting = true;
        autofitText(textView, textPaint, minTextSize, maxTextSize, maxLines,
                precision);
        isAutofitting = false;
        final float newSize = textView.getTextSize();
        if (newSize != oldSize) {
            notifyListeners(newSize, oldSize);
        }
    }

    /**
     * Resizes the text to fit
     *
     * @param textView The text to resize
     * @param textPaint The text paint
     * @param minTextSize The min size to use for the text
     * @param maxTextSize The max size to use for the text.
     * @param maxLines The max number of lines the text fits in.  If <= 0, have no limit.
     * @param precision The precision we want for our binary search of text size.
     */
    private static void autofitText(TextView textView, TextPaint textPaint, float minTextSize,
                                    float maxTextSize, int maxLines, float precision) {
        if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) {
            // Don't auto-size since there's no limit on lines.
            return;
        }

        int targetWidth = textView.getWidth() - textView.getPaddingLeft() - textView
                .getPaddingRight();

        // A view that has not been laid out yet has zero width, so sizing waits for the layout
        // listener to call again.
        if (targetWidth <= 0) {
            return;
        }

        CharSequence text = textView.getText();
        TransformationMethod method = textView.getTransformationMethod();

        // Measure the text as it is displayed, for example after a single-line transformation.
        if (method != null) {
            text = method.getTransformation(text, textView);
        }

        Context context = textView.getContext();
        Resources resources = context != null ? context.getResources() : systemResources;
        DisplayMetrics metrics = resources.getDisplayMetrics();

        // Copying the view's paint keeps typeface and flags; the maximum size is tried first.
        textPaint.set(textView.getPaint());
        textPaint.setTextSize(maxTextSize);

        // The search runs only when the maximum overflows: a one-line view is checked by its raw
        // width, others by wrapped line count; otherwise the maximum is used as is.
        if ((maxLines == 1 && textPaint.measureText(text, 0, text.length()) > targetWidth)
                || getLineCount(text, textPaint, maxTextSize, targetWidth, metrics) > maxLines) {
            maxTextSize = findTextSize(text, textPaint, targetWidth, maxLines, minTextSize,
                    maxTextSize, precision, metrics);
        }
        // The applied size is never below minTextSize, even when maxTextSize was set lower.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (maxTextSize < minTextSize ? minTextSize : maxTextSize));
    }

    public static AutofitHelper create(TextView textView) {
        return createWithAttributes(textView, null, 0);
    }

    public static AutofitHelper createWithAttributes(TextView textView, AttributeSet attrs,
                                                     int defStyle) {
        // Without attrs the helper keeps its defaults and is still enabled, which runs a first
        // autofit.
        AutofitHelper helper = new AutofitHelper(textView);

        // Get the attributes for the autofit text view
        boolean sizeToFit = true;
        // The default minimum is cut to whole pixels because getDimensionPixelSize takes an int
        // fallback.
        int minTextSize = (int) helper.getMinTextSize();
        float precision = helper.getPrecision();

        if (attrs != null) {
            final Context context = textView.getContext();
            final TypedArray ta = context
                    .obtainStyledAttributes(attrs, R$styleable.AutofitTextView, defStyle, 0);
            sizeToFit = ta.getBoolean(R$styleable.AutofitTextView_sizeToFit, true);
            // The style value is already in pixels, which is why it is applied below with
            // COMPLEX_UNIT_PX and not scaled a second time.
            minTextSize = ta.getDimensionPixelSize(R$styleable.AutofitTextView_minTextSize,
                    minTextSize);
            precision = ta.getFloat(R$styleable.AutofitTextView_precision, precision);
            // A TypedArray must be recycled once it has been read.
            ta.recycle();

            helper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize).setPrecision(precision);
        }

        helper.setEnabled(sizeToFit);

        return helper;
    }

    /**
     * Recursive binary search to find the best size for the text
     */
    private static float findTextSize(CharSequence text, TextPaint paint, float targetWidth,
                                      int maxLines, float low, float high, float precision, DisplayMetrics displayMetrics) {
        // Each call tries the midpoint of low and high, moves into the lower half when the text is
        // too big and into the upper half when it leaves room, and returns low once the interval
        // is narrower than precision. Example: low 16 and high 48 try 32; if that wraps past
        // maxLines, the next try is 24.
        final float mid = (low + high) / 2.0f;
        int lineCount = 1;
        StaticLayout layout = null;

        // mid is already in pixels, and applyDimension with COMPLEX_UNIT_PX returns it unchanged.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid,
                displayMetrics));

        // One-line text skips the layout: lineCount stays 1 and the width is measured directly
        // further down.
        if (maxLines != 1) {
            layout = new StaticLayout(text, paint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL,
                    1.0f, 0.0f, true);
            lineCount = layout.getLineCount();
        }

        if (lineCount > maxLines) {
            // too many lines, too big
            if ((high - low) < precision) {
                return low;
            }
            return findTextSize(text, paint, targetWidth, maxLines, low, mid, precision, displayMetrics);
        } else if (lineCount < maxLines) {
            // too small
            return findTextSize(text, paint, targetWidth, maxLines, mid, high, precision, displayMetrics);
        } else {
            // With the line count matching, the widest line against the target width decides the
            // direction, and an exact match returns mid.
            float maxLineWidth = 0;

            if (maxLines == 1) {
                maxLineWidth = paint.measureText(text, 0, text.length());
            } else {
                for (int i = 0; i < lineCount; i++) {
                    if (layout.getLineWidth(i) > maxLineWidth) {
                        maxLineWidth = layout.getLineWidth(i);
                    }
                }
            }

            // The precision check comes first, so a narrow interval returns the lower,
            // non-overflowing bound.
            if ((high - low) < precision) {
                return low;
            } else if (maxLineWidth > targetWidth) {
                return findTextSize(text, paint, targetWidth, maxLines, low, mid, precision, displayMetrics);
            } else if (maxLineWidth < targetWidth) {
                return findTextSize(text, paint, targetWidth, maxLines, mid, high, precision, displayMetrics);
            } else {
                return mid;
            }
        }
    }

    /**
     * Sets the paint to the given pixel size, wraps the text in a StaticLayout of that width with
     * no extra spacing and counts its lines.
     */
    private static int getLineCount(CharSequence text, TextPaint paint, float size, float width, DisplayMetrics displayMetrics) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, size,
                displayMetrics));
        StaticLayout layout = new StaticLayout(text, paint, (int) width, Layout.Alignment.ALIGN_NORMAL,
                1.0f, 0.0f, true);
        return layout.getLineCount();
    }

    /**
     * A single-line transformation forces 1; otherwise the view's own max lines value is used,
     * which autofitText treats as unlimited when it is 0 or less or Integer.MAX_VALUE.
     */
    private static int getMaxLines(TextView textView) {
        int maxLines;
        TransformationMethod method = textView.getTransformationMethod();

        if (method != null && method instanceof SingleLineTransformationMethod) {
            maxLines = 1;
        } else {
            maxLines = textView.getMaxLines();
        }

        return maxLines;
    }

    /**
     * Listeners are called in the order they were added.
     */
    private void notifyListeners(float textSize, float oldTextSize) {
        if (listeners != null) {
            for (OnTextSizeChangeListener listener : listeners) {
                listener.onTextSizeChange(textSize, oldTextSize);
            }
        }
    }

    /**
     * The value is already in pixels; an unchanged value skips the refit.
     */
    private void setRawMaxTextSize(float maxTextSize) {
        if (maxTextSize != this.maxTextSize) {
            this.maxTextSize = maxTextSize;
            autofit();
        }
    }

    private void setRawMinTextSize(float minTextSize) {
        if (minTextSize != this.minTextSize) {
            this.minTextSize = minTextSize;
            autofit();
        }
    }

    /**
     * Only stores the size; nothing is resized until fitting is disabled.
     */
    private void setOriginalTextSize(float originalTextSize) {
        if (this.originalTextSize != originalTextSize) {
            this.originalTextSize = originalTextSize;
        }
    }

    /**
     * Returns this for chaining; a listener added twice is notified twice.
     */
    public AutofitHelper addOnTextSizeChangeListener(OnTextSizeChangeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<OnTextSizeChangeListener>();
        }
        listeners.add(listener);

        return this;
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    public float getPrecision() {
        return precision;
    }

    /**
     * Attaches or detaches both listeners as a pair; repeating the current state does nothing,
     * which keeps the listeners from being added twice. Disabling drops the fitted size by
     * restoring originalTextSize.
     */
    public AutofitHelper setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;

            if (enabled) {
                textView.addTextChangedListener(textWatcher);
                textView.addOnLayoutChangeListener(layoutChangeListener);
                autofit();
            } else {
                textView.removeTextChangedListener(textWatcher);
                textView.removeOnLayoutChangeListener(layoutChangeListener);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            }
        }

        return this;
    }

    public AutofitHelper setMaxLines(int maxLines) {
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            autofit();
        }

        return this;
    }

    public AutofitHelper setMaxTextSize(float size) {
        // The one-argument form takes scaled pixels.
        return setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public AutofitHelper setMaxTextSize(int unit, float size) {
        Context context = textView.getContext();
        Resources resources = context != null ? context.getResources() : systemResources;

        // Converted here so the stored limits use the same pixels as autofitText; for example,
        // 20sp at scaledDensity 2.0 becomes 40 px.
        setRawMaxTextSize(TypedValue.applyDimension(unit, size, resources.getDisplayMetrics()));

        return this;
    }

    public AutofitHelper setMinTextSize(int unit, float size) {
        Context context = textView.getContext();
        Resources resources = context != null ? context.getResources() : systemResources;

        setRawMinTextSize(TypedValue.applyDimension(unit, size, resources.getDisplayMetrics()));

        return this;
    }

    public AutofitHelper setPrecision(float precision) {
        // Compared and stored in pixels, with no unit conversion.
        if (this.precision != precision) {
            this.precision = precision;
            autofit();
        }

        return this;
    }

    /**
     * Records a caller-chosen size as the restore size; it neither resizes the view nor refits.
     */
    public void setTextSize(int unit, float size) {
        if (isAutofitting) {
            return;
        }

        Context context = textView.getContext();
        Resources resources = context != null ? context.getResources() : systemResources;

        setOriginalTextSize(TypedValue.applyDimension(unit, size, resources.getDisplayMetrics()));
    }

    public interface OnTextSizeChangeListener {
        void onTextSizeChange(float textSize, float oldTextSize);
    }

    private class AutofitTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            // New text may need a smaller size or allow a larger one, so every change refits.
            autofit();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private class LayoutChangeListener implements View.OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                   int oldTop, int oldRight, int oldBottom) {
            // A new width changes how much text fits, so every layout pass refits.
            autofit();
        }
    }
}
