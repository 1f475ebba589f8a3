/*
 * Mutable holder for a single caption string.
 */
package app.core;

public class Caption {

    public String text;

    public Caption(String text) {
        this.text = text;
    }
}
