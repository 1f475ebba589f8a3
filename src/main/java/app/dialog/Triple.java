package app.dialog;

/**
 * Three values kept together (a menu item id, its icon and its colour, for example).
 */
public class Triple<A, B, C> {
    public final A first;
    public final B second;
    public final C third;

    public Triple(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
