package unnamed;

public interface Layer
{
    void execute();
    
    void refresh();
    
    int getIndex();
    
    void setListener(final ActionCallback filter);
    
    boolean matches(final boolean running, final Layer other);
    
    void setItem(final ResultListener dispatcher);
    
    ResultListener getItem();
    
    void cancel();
    
    int getCode();
    
    long getTimestamp();
}
