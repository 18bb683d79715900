package unnamed;

/**
 * A widget whose display state is derived from a requested state, its visibility, and its enabled
 * and pressed flags. onChanged and setVisible both recompute that state through applyState.
 * transition drops repeats and settles any previously scheduled task. State 0 is handed to a
 * TransitionTask on the owner's layout; every other state goes straight to onStateChanged.
 */
public abstract class Toggleable extends BaseWidget implements IntCallback
{
  public boolean enabled = true;
  private int state = -1;
  /**
   * Starts at -1, so the first transition always runs.
   */
  int appliedState = -1;
  public boolean pressed = false;
  
  Task pendingCommand = null;
  
  public Toggleable(Viewport owner, boolean enabled)
  {
    super(owner);
    state = (enabled ? 0 : 1);
  }
  
  public final void onChanged(int i)
  {
    state = i;
    applyState();
  }
  
  public final void setVisible(boolean visible)
  {
    super.setVisible(visible);
    
    applyState();
  }
  
  public final void applyState()
  {
    // State 0 passes through as 0 only when the widget is visible and not enabled. In every other
    // state-0 case the shown state becomes 1 or 2 from pressed. For example, enabled and not
    // pressed gives transition(2) and then onStateChanged(2).
    boolean hidden = (state == 0) && (isVisible()) && (!enabled);
    
    if ((hidden) || (state != 0))
    {
      transition(state);
    }
    else
    {
      transition(pressed ? 1 : 2);
    }
  }
  
  private void transition(int newState)
  {
    if (newState == appliedState) return;
    appliedState = newState;
    
    // Before a new state takes effect, any earlier scheduled task has its visible and enabled
    // flags set and is dropped.
    if (pendingCommand != null)
    {
      pendingCommand.visible = true;
      pendingCommand.enabled = true;
      pendingCommand = null;
    }
    
    if (appliedState == 0)
    {
      pendingCommand = owner.layout.schedule(new TransitionTask(this, owner), null);
    }
    else {
      onStateChanged(appliedState);
    }
  }
  
  public abstract void onStateChanged(int newState);
}
