/*
 * Mutable width and height pair that defaults to 1x1 and prints as "WxH".
 */
package animation;

public class Size {
    private float width;
    private float height;

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public Size() { this(1.0f, 1.0f); }

    /**
     * Exact float comparison, so sizes that differ only by rounding do not match.
     */
    public boolean sizeEquals(float w, float h) { return this.width == w && this.height == h; }
    public float getWidth() { return this.width; }
    public float getHeight() { return this.height; }
    public void set(float width, float height) {
        this.width = width;
        this.height = height;
    }
    @Override
    public String toString() {
        return getWidth() + "x" + getHeight();
    }
}
