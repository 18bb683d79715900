/*
 * Maps a device key code to a game action through one lookup method.
 */
package unnamed;

public interface KeyMapper
{
    public int getGameAction(int keyCode);
}
