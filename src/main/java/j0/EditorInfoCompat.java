/*
 * Sets the text around the cursor on an EditorInfo for input methods. From API 30 the framework
 * method is called directly. Below that, the selection is made relative to the given sub-text,
 * checked, and stored in the extras Bundle under three keys (text, selection head, selection end),
 * with texts over 2048 chars first trimmed to a window of at most 2048 chars around the selection.
 * Password input types and invalid ranges store null text with a 0,0 selection.
 */
package j0;

import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import androidx.core.util.Preconditions;

abstract public class EditorInfoCompat {

    public static void setContentMimeTypes(EditorInfo editorInfo, String[] contentMimeTypes) {
        editorInfo.contentMimeTypes = contentMimeTypes;
    }

    public static void setInitialSurroundingSubText(EditorInfo editorInfo,
                                                    CharSequence subText, int subTextStart) {
        Preconditions.checkNotNull(subText);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Api30Impl.setSurroundingSubText(editorInfo, subText, subTextStart);
            return;
        }
        int initialSelStart = editorInfo.initialSelStart;
        int initialSelEnd = editorInfo.initialSelEnd;
        int selStart;
        // The selection can be reversed, and taking the smaller end as selStart keeps selStart no
        // greater than selEnd. Example: initialSelStart 10, initialSelEnd 5 and subTextStart 3
        // give selStart 2 and selEnd 7.
        if (initialSelStart > initialSelEnd) {
            selStart = (initialSelEnd - subTextStart);
        } else {
            selStart = (initialSelStart - subTextStart);
        }
        int selEnd;
        if (initialSelStart > initialSelEnd) {
            selEnd = (initialSelStart - subTextStart);
        } else {
            selEnd = (initialSelEnd - subTextStart);
        }
        int subTextLength = subText.length();
        // A selection starting before the sub-text or ending past it can't be expressed in
        // sub-text offsets, so no text is sent.
        if (subTextStart < 0 || selStart < 0 || selEnd > subTextLength) {
            putSurroundingTextExtras(editorInfo, null, 0, 0);
        } else if (isPasswordInputType(editorInfo.inputType)) {
            putSurroundingTextExtras(editorInfo, null, 0, 0);
        } else if (subTextLength <= 2048) {
            putSurroundingTextExtras(editorInfo, subText, selStart, selEnd);
        } else {
            trimSurroundingText(editorInfo, subText, selStart, selEnd);
        }
    }

    public static void setInitialSurroundingText(EditorInfo editorInfo,
                                                 CharSequence initialSurroundingText) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Api30Impl.setSurroundingSubText(editorInfo, initialSurroundingText, 0);
        } else {
            setInitialSurroundingSubText(editorInfo, initialSurroundingText, 0);
        }
    }

    private static void putSurroundingTextExtras(EditorInfo editorInfo,
                                                 CharSequence contentSurroundingText, int selectionHead, int selectionEnd) {
        if (editorInfo.extras == null) {
            editorInfo.extras = new Bundle();
        }
        // A SpannableStringBuilder copy is stored rather than the caller's CharSequence.
        CharSequence text = contentSurroundingText != null ?
                new SpannableStringBuilder(contentSurroundingText) : null;
        editorInfo.extras.putCharSequence(
                "androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT", text);
        editorInfo.extras.putInt(
                "androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD",
                selectionHead);
        editorInfo.extras.putInt(
                "androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", selectionEnd);
    }

    private static void trimSurroundingText(EditorInfo editorInfo,
                                            CharSequence text, int selStart, int selEnd) {
        final int NUM_INITIAL_CHARS_IF_BIG_SELECTION = 0;
        final double RATIO_OF_AFTER_CURSOR = 0.8;
        int selLen = selEnd - selStart;
        int keepPrevCharsPolicy = 2048;

        // A selection over 1024 chars is left out of the stored text entirely: selLen becomes 0
        // and only the chars around it are kept.
        if (selLen > 1024) {
            selLen = NUM_INITIAL_CHARS_IF_BIG_SELECTION;
        }

        int suffixLen = text.length() - selEnd;
        int keepAdditionalPolicy = keepPrevCharsPolicy - selLen;
        // Up to 80% of the budget goes before the selection and the rest after, each capped by
        // what exists on that side, so budget one side can't use passes to the other. Example:
        // length 5000 with selection 3000 to 3010 gives selLen 10, budget 2038, 1630 chars before
        // and min(1990, 408) = 408 after, so the window runs from 1370 to 3418 with head 1630 and
        // end 1640.
        int preferredNumCharsAfter = Math.min(suffixLen,
                keepAdditionalPolicy - Math.min(selStart,
                        (int) (keepAdditionalPolicy * RATIO_OF_AFTER_CURSOR)));

        int preferredNumCharsBefore = Math.min(selStart, keepAdditionalPolicy - preferredNumCharsAfter);

        int trimStart = selStart - preferredNumCharsBefore;
        // Dropping a leading low surrogate or a trailing high surrogate keeps the window from
        // splitting a surrogate pair at either edge.
        if (isSurrogateAt(text, trimStart, 0)) {
            trimStart += 1;
            preferredNumCharsBefore -= 1;
        }

        if (isSurrogateAt(text, selEnd + preferredNumCharsAfter - 1, 1)) {
            preferredNumCharsAfter -= 1;
        }

        int newLen = preferredNumCharsBefore + selLen + preferredNumCharsAfter;
        // When the selection was dropped, the before and after pieces are joined without it, so
        // head and end both equal preferredNumCharsBefore.
        CharSequence newText = (selLen != selEnd - selStart) ?
                TextUtils.concat(text.subSequence(trimStart, trimStart + preferredNumCharsBefore),
                        text.subSequence(selEnd, selEnd + preferredNumCharsAfter)) :
                text.subSequence(trimStart, trimStart + newLen);

        putSurroundingTextExtras(editorInfo, newText,
                preferredNumCharsBefore, preferredNumCharsBefore + selLen);
    }

    private static boolean isSurrogateAt(CharSequence text, int index, int direction) {
        // Direction 0 checks the window's first char and direction 1 its last; any other value
        // reports no surrogate.
        switch (direction) {
            case 0:
                return Character.isLowSurrogate(text.charAt(index));
            case 1:
                return Character.isHighSurrogate(text.charAt(index));
            default:
                return false;
        }
    }

    private static boolean isPasswordInputType(int inputType) {
        // The mask keeps the low 12 bits of the input type, and only an exact match with one of
        // the three values counts as a password type.
        int variation = inputType & 4095;
        return variation == 129 || variation == 225 || variation == 18;
    }

    private static class Api30Impl {
        static void setSurroundingSubText(EditorInfo editorInfo,
                                          CharSequence subText, int subTextStart) {
            editorInfo.setInitialSurroundingSubText(subText, subTextStart);
        }
    }

    private static final String[] EMPTY_STRING_ARRAY = {};

}
