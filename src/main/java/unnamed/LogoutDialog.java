/*
 * A logout confirmation dialog with a checkbox-style toggle shown beside a wrapped message. The
 * toggle starts checked only when login, password and session key are all stored. The select key
 * or key 4194304 flips it and updates the dialog message to match. The public enabled field holds
 * the current choice for whoever reads it after the dialog ends.
 */
package unnamed;

public final class LogoutDialog extends SettingsDialog
{
  private AnimatedSprite toggleItem;
  public boolean enabled;
  
  public LogoutDialog(Viewport owner)
  {
    super(owner, Language.getString(101));
    
    ScrollingText msg = new ScrollingText(viewport, Language.getString(51), Fonts.text, 284576);
    msg.setAnchor(34);
    // The message is clipped to the viewport width minus 72, minus the checkbox width and its
    // 6-pixel gap, so the message and checkbox fit together.
    msg.setClipWidth(viewport.width - (72 + Icons.rememberSquare.getWidth() + 6));
    int checkBoxX = msg.getNodeWidth();
    int totalWidth = checkBoxX + Icons.rememberSquare.getWidth() + 6;
    // Positions are pixels times 256, and 5120 is 20 pixels down. With a message 150 wide and a
    // checkbox 20 wide, the total is 176, and the message starts at -88 + 26 = -62 pixels.
    msg.setPosition((-(totalWidth / 2) + Icons.rememberSquare.getWidth() + 6) * 256, 5120);
    addWidget(msg);
    
    AnimatedSprite checkBoxOutline = new AnimatedSprite(viewport, Icons.rememberSquare);
    checkBoxOutline.setAnchor(3);
    // With anchor 3, which is HCENTER|VCENTER, the checkbox is centred at (-176 + 20) / 2 = -78 in
    // the same example. It therefore spans -88 to -68, and the message follows after the 6-pixel
    // gap.
    checkBoxX = (-totalWidth + Icons.rememberSquare.getWidth()) / 2;
    checkBoxOutline.setMargins(checkBoxX * 256, 5120);
    addWidget(checkBoxOutline);
    // The check mark is drawn at the same spot as the outline, and showing or hiding it is what
    // displays the toggle state.
    this.toggleItem = new AnimatedSprite(viewport, Icons.rememberSquareLine);
    this.toggleItem.setAnchor(3);
    this.toggleItem.setMargins(checkBoxX * 256, 5120);
    enabled = hasCredentials();
    this.toggleItem.setVisible(this.enabled);
    addWidget(this.toggleItem);
  }
  
  /**
   * True only when all three stored fields are non-empty. Any exception while reading them, such
   * as a null field, leaves the result false.
   */
  private static boolean hasCredentials()
  {
    boolean ok = false;
    try
    {
      String loginField = Settings.getInstance().getLogin();
      String passField = Settings.getInstance().getPassword();
      String sessionField = Settings.getInstance().getSessionKey();
      ok = (loginField.length() > 0) && (passField.length() > 0) && (sessionField.length() > 0);
    }
    catch (Exception ex) {}
    return ok;
  }
  
  public final void start(Screen returnTo)
  {
    super.start(returnTo);
    showMessage(Language.getString(145), 
      enabled ? 
      Language.getString(140) : 
      Language.getString(126), 
      Language.getString(128));
  }
  
  /**
   * Key 2097152 is turned into a press of 4194304 and handed to the superclass, not toggled here.
   * The toggle is done only for 4194304 or 16 arriving directly.
   */
  public final void onEvent(KeyState keys)
  {
    if (keys.isActive(8388608))
    {
      super.onEvent(keys);
    }
    else if (keys.isActive(2097152))
    {
      keys.addReleased(2097152);
      keys.tick();
      keys.press(4194304);
      super.onEvent(keys);
    }
    else if ((keys.isActive(4194304)) || (keys.isActive(16)))
    {
      enabled = (!enabled);
      toggleItem.setVisible(enabled);
      showMessage(Language.getString(145), 
        enabled ? 
        Language.getString(140) : 
        Language.getString(126), 
        Language.getString(128));
    }
  }
}
