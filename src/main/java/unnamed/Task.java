package unnamed;

public abstract class Task {

	/** Viewport to which this task is registered. */
    Viewport host;
    boolean focused;
    
    boolean dirty;
    boolean pressed;
    boolean ready;
    
    /** Arbitrary tag data. */
    public Object tag;
    public int[] indices;
    int[] offsets;
    
	public boolean enabled;
	public boolean visible;
	
    long startTime, endTime;
    
    /** Constructs a new Task object. */
    public Task(Viewport host)
    {
    	this.host = host;
    }
    
	/** Performs the work of this task. */	
	public abstract void execute();

	public void onStart() {}

	public void onFinish() {}

	/** Executes this task. */
	void runCycle()
	{
		// Only execute is called here. onStart, onFinish, onProgress and onTimeout do nothing
		// unless a subclass overrides them.
		execute();
	}
	
	public void onProgress(long time)
	{
		
	}

	void onTimeout(long time)
	{
	}

}
