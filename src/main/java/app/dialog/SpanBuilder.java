package app.dialog;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * A SpannableStringBuilder whose appends chain, with one call to append text under several spans.
 */
public class SpanBuilder extends SpannableStringBuilder {

    /**
     * Appends text with every one of spans over it.
     */
    public SpanBuilder appendSpans(CharSequence text, Object... spans) {
        int start = length();
        super.append(text);
        for (Object span : spans) {
            setSpan(span, start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    @Override
    public SpanBuilder append(CharSequence text) {
        super.append(text);
        return this;
    }
}
