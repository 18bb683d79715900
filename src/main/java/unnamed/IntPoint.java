package unnamed;

final class IntPoint {
    public int x, y;

    public IntPoint(int x2, int y2) {
        this.x = x2;
        this.y = y2;
    }
}
