/*
 * Adds a one-argument get and an accessor returning nested a_2.
 */
package m9;

public interface h_2 extends j_2, g9.l_2 {

    public Object get(Object receiver);

    public a_2 a();

    public interface a_2 extends e_2, g9.l_2 {
    }
}
