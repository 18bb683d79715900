/*
 * Timer task that does nothing on each cycle and restores the owning tab bar's tooltip when it
 * finishes.
 */
package unnamed;

final class ShortDelayTask extends PeriodicTask
{
    private final TabBarView owner;

    ShortDelayTask(TabBarView owner, Viewport clock)
    {
        super(clock, 0, 300);
        this.owner = owner;
    }

    public final void execute()
    {
        // do nothing
    }

    public final void onFinish()
    {
        TabBarView.restoreTooltip(owner);
    }
}

// end of file
