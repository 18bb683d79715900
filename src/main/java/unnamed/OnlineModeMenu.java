/*
 * Shows a two-item menu for choosing between online and offline mode, with the current mode
 * marked, and applies a changed choice.
 */
package unnamed;

public final class OnlineModeMenu extends MenuScreen implements Finishable
{
 /**
  * Read once when the menu is built. Item 0 means online.
  */
 private boolean enabled = PageController.getInstance().isOnline();
 
 public OnlineModeMenu(Viewport panel)
 {
  super(panel, (byte) 0);
  addItem(Language.getString(57), 0, enabled);
  addItem(Language.getString(56), 1, !enabled);
 }

 public final void onItemChosen(int selectedIndex)
 {
  boolean networkEnabled = selectedIndex == 0;
  // Nothing happens unless the choice differs from the current mode. A failure to save is
  // swallowed, and the listeners and page controller are still notified.
  if (networkEnabled != enabled)
  {
   try
   {
    Settings.getInstance().setOnline(networkEnabled);
   }
   catch (Exception e)
   {
   }
   MainMenu.getInstance().notifyListeners();
   PageController.getInstance().onSettingsChanged();
  }
 }

 public final void finish()
 {
  close(false);
 }
}
