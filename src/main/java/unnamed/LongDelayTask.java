/*
 * Timer task that does no work on each cycle and hides the owning tab bar's tooltip when it
 * finishes.
 */
package unnamed;

final class LongDelayTask extends PeriodicTask
{
    private final TabBarView owner;

    LongDelayTask(TabBarView owner, Viewport clock)
    {
        super(clock, 0, 1500);
        this.owner = owner;
    }

    public final void execute()
    {
        // do nothing
    }

    public final void onFinish()
    {
        TabBarView.hideTooltip(owner);
    }
}

// end of file
