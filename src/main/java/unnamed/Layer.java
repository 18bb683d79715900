package unnamed;

public interface Layer
{
    void show();
    
    void hide();
    
    void refresh();
    
    int getWidth();
    
    long getTime();
    
    void reset();
    
    int getIndex();
    
    void setListener(final ActionCallback p0);
    
    boolean handleFocus(final boolean p0, final Layer p1);
    
    void setItem(final ResultListener p0);
    
    ResultListener getItem();
}
