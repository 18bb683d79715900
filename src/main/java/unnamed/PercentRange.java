/*
 * Integer setting, built with 20 passed to StoredInt, that defaults to 0 and accepts 0 to 100
 * inclusive.
 */
package unnamed;

/** Integer setting accepting values from 0 to 100 */
final class PercentRange extends StoredInt {

    public PercentRange(Settings s) {
        super(s, 20);
    }

    public final int defaultValue() {
        return 0;
    }

    public final boolean accepts(int value) {
        return (value >= 0) & (value <= 100);
    }

}
