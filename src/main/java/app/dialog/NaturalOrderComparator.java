/*
 * Orders two names for display, comparing digit runs as whole numbers and other characters one by
 * one.
 */
package app.dialog;

/**
 * Compares names the way people read them: runs of digits by their number ("img2" before
 * "img10"), everything else letter by letter ignoring case.
 */
public class NaturalOrderComparator {

    private static final NaturalOrderComparator INSTANCE = new NaturalOrderComparator();

    public static NaturalOrderComparator getInstance() {
        return INSTANCE;
    }

    /**
     * Returns negative, zero or positive like a comparator; "a007" and "a7" compare equal, since
     * leading zeros are dropped.
     */
    public int compareNatural(String a, String b) {
        int i = 0;
        int j = 0;
        while (i < a.length() && j < b.length()) {
            char ca = a.charAt(i);
            char cb = b.charAt(j);
            if (Character.isDigit(ca) && Character.isDigit(cb)) {
                int startA = i;
                int startB = j;
                while (i < a.length() && Character.isDigit(a.charAt(i))) {
                    i++;
                }
                while (j < b.length() && Character.isDigit(b.charAt(j))) {
                    j++;
                }
                String numA = stripZeros(a.substring(startA, i));
                String numB = stripZeros(b.substring(startB, j));
                // After stripping zeros, the longer digit string is the bigger number, e.g. "img2"
                // vs "img10" compares "2" and "10", length 1 < 2, so -1.
                if (numA.length() != numB.length()) {
                    return numA.length() < numB.length() ? -1 : 1;
                }
                int cmp = numA.compareTo(numB);
                if (cmp != 0) {
                    return cmp;
                }
            } else {
                int cmp = Character.compare(Character.toLowerCase(ca), Character.toLowerCase(cb));
                if (cmp != 0) {
                    return cmp;
                }
                i++;
                j++;
            }
        }
        // When one name runs out, the one with fewer characters left comes first, e.g. "img"
        // before "img1".
        return Integer.compare(a.length() - i, b.length() - j);
    }

    private static String stripZeros(String digits) {
        int k = 0;
        // Stops before the last digit, so "000" becomes "0" rather than empty.
        while (k < digits.length() - 1 && digits.charAt(k) == '0') {
            k++;
        }
        return digits.substring(k);
    }
}
