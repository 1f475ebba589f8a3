/*
 * Pairs a percentage, capped at 100 when built, with a label that starts empty.
 */
package app.core;

public class PercentValue {
    public int percent;
    public String label;

    public PercentValue(int percent) {
        super();
        // Only the upper bound is clamped: 150 becomes 100, while -5 stays -5.
        this.percent = percent > 100 ? 100 : percent;
        this.label = "";
    }

    @Override
    public String toString() {
        // For example, percent 40 with label "a" gives "40::a".
        return new StringBuffer().append(this.percent).append("::").append(this.label).toString();
    }
}
