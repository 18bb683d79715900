/*
 * Stored integer setting at a given store index that defaults to 0 and accepts only non-negative
 * values.
 */
package unnamed;

final class PasswordLengthSetting extends StoredInt {

  public PasswordLengthSetting( SettingsStore store, int index )
  {
    super( store, index );
  }

  public final int defaultValue()
  {
    return 0;
  }

  public final boolean accepts( int value )
  {
    if ( value >= 0 )
      return true;
    return false;
  }
}
