/*
 * One callback that takes a position and the screen height and returns a flag.
 */
package unnamed;

public interface AuthListener {
	boolean onAuthEvent(int position, int screenHeight);
}
