/*
 * A mutable pair of integer x and y coordinates.
 */
package unnamed;

final class IntPoint {
    public int x, y;

    public IntPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
