/*
 * Four visibility constants; field j holds z8.b_2.a applied to values().
 */
package m9;

/**
 * Visibility levels.
 */
public enum l_2 {
    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE;

    private static final z8.a_2 j = z8.b_2.a(values());
}
