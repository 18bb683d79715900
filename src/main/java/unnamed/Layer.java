package unnamed;

public interface Layer
{
    void execute();
    
    void hide();
    
    void refresh();
    
    int getWidth();
    
    long getTime();
    
    int getIndex();
    
    void setListener(final ActionCallback p0);
    
    boolean matches(final boolean p0, final Layer p1);
    
    void setItem(final ResultListener p0);
    
    ResultListener getItem();
    
    void cancel();
    
    int getCode();
    
    int getStatus();
    
    long getTimestamp();
}
