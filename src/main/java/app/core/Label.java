/*
 * Mutable holder for a single label string.
 */
package app.core;

public class Label {

    public String text;

    public Label(String text) {
        this.text = text;
    }
}
