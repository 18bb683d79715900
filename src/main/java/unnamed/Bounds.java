/*
 * Mutable holder for an x and y position with a short width and height.
 */
package unnamed;

final class Bounds
{
    public int x;
    public int y;
    public short width;
    public short height;

    private Bounds(byte b)
    {
    }

    Bounds()
    {
        this((byte) 0);
    }
}
