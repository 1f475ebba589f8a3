package com.elrerex.tool.util;

import java.util.List;

/**
 * Conversions of id lists to primitive arrays and text.
 */
public final class ArrayHelper {

    private ArrayHelper() {
    }

    /** "1,2,3" for {1, 2, 3}; "" for an empty or null array. */
    public static String join(long[] values) {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(values[i]);
            }
        }
        return sb.toString();
    }

    public static long[] toLongArray(List<Long> values) {
        long[] result = new long[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }
}
