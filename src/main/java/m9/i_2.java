/*
 * Adds a two-argument get and an accessor returning nested a_2.
 */
package m9;

import g9.p_2;

public interface i_2 extends j_2, p_2 {
    public Object get(Object first, Object second);

    public a_2 a();

    public interface a_2 extends e_2, p_2 {
    }
}
