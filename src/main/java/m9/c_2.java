/*
 * Adds two string accessors and a boolean check on a value.
 */
package m9;

public interface c_2 extends d_2, a_2 {
    String b();

    String c();

    boolean d(Object value);
}
