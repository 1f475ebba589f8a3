/*
 * Each call to newList returns a new, empty, raw ArrayList.
 */
package util.collections;

import java.util.ArrayList;

public abstract class ListFactory {

    public static ArrayList newList() {
        return new ArrayList();
    }
}
