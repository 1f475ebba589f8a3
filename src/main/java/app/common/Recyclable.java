/*
 * Contract for a recyclable holder reporting its item, count and item class.
 */
package app.common;

public interface Recyclable {
    void recycle();

    public Object get();

    public int getCount();

    public Class getItemClass();
}
