/*
 * Adds five boolean modifier flags to the members of b_2.
 */
package m9;

public interface e_2 extends b_2, t8.c_2 {
    boolean isInfix();

    boolean isInline();

    boolean isExternal();

    boolean isOperator();

    boolean isSuspend();
}
