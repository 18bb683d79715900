/*
 * Holds one MIDlet reference in a static field, shared across the program.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class AppHolder
{
  public static MIDlet midlet;
}
