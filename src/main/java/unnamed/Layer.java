package unnamed;

public interface Layer
{
    void execute();
    
    void hide();
    
    void refresh();
    
    int getWidth();
    
    long getTime();
    
    int getIndex();
    
    void setListener(final ActionCallback filter);
    
    boolean matches(final boolean running, final Layer other);
    
    void setItem(final ResultListener dispatcher);
    
    ResultListener getItem();
    
    void cancel();
    
    int getCode();
    
    int getStatus();
    
    long getTimestamp();
}
