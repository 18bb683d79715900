package unnamed;

final class RangeGuard extends StoredInt {

  public RangeGuard( SettingsStore store, int index )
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
