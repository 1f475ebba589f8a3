/*
 * Extends j_2 with a get method that takes no arguments.
 */
package m9;

public interface g_2 extends j_2, g9.a_2 {
    public Object get();
}
