/*
 * A queued unit of work that can run, be dropped or cancelled. It carries a priority, code and
 * timestamp, and reports through a dispatcher.
 */
package unnamed;

public interface Request
{
    void execute();
    
    void drop();
    
    int getPriority();
    
    void setFilter(final ActionCallback filter);
    
    boolean matches(final boolean running, final Request other);
    
    void setDispatcher(final ResultListener dispatcher);
    
    ResultListener getDispatcher();
    
    void cancel();
    
    int getCode();
    
    long getTimestamp();
}
