/*
 * Combines h_2 and j_2 without declaring any members of its own.
 */
package m9;

public interface f_2 extends h_2, j_2 {
}
