package unnamed;

import java.util.TimerTask;

/**
 * Runs on the java.util.Timer thread, not the UI thread.
 */
final class RefreshTask extends TimerTask
{
  public final void run()
  {
    // Periodically send usage data
    UsageReporter.sendUsageReport();
  }
}
