/*
 * A FramedWidget with no content and no command handling, created in state 0 with transition and
 * exit style both set to 0.
 */
package unnamed;

public final class BlankPanel extends FramedWidget
{
    public BlankPanel(final Viewport viewport)
    {
        super(viewport, false);
        this.onStateChanged(0);
        this.transition = 0;
        this.exitStyle = 0;
    }

    public final void onInit()
    {
    }

    public final void handleCommand(final KeyState keyState)
    {
    }
}
