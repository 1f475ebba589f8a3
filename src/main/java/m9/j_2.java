/*
 * Extends b_2 and declares no members of its own.
 */
package m9;

public interface j_2 extends b_2 {
}
