package unnamed;

/**
 * Callback that receives a boolean enabled state when a toggle changes.
 */
public abstract interface ToggleListener
{
  public abstract void onChanged(boolean enabled);
}
