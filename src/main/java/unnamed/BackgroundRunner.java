/*
 * Worker thread that runs FriendsCacheUpdater.fetchFriends and ignores any throwable it raises.
 * Its finally block stamps the cache's last update time even when the fetch fails.
 */
package unnamed;

final class BackgroundRunner extends Thread
{
    private final FriendsCacheUpdater updater;

    BackgroundRunner(final FriendsCacheUpdater updater)
    {
        this.updater = updater;
    }

    public final void run()
    {
        try
        {
            FriendsCacheUpdater.fetchFriends(this.updater);
        }
        catch (Throwable t)
        {
        }
        finally
        {
            FriendsCacheUpdater.getCache(this.updater).setLastUpdate(System.currentTimeMillis());
        }
    }
}
