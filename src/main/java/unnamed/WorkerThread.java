package unnamed;

/**
 * Runs one Request at a time on a single background thread that it creates lazily and reuses.
 * submit fills the one-task slot and wakes the thread. run waits for a task, executes it outside
 * the lock, and records the server timestamp and whether the result code is 102. It then clears
 * the slot and calls the observer, passing that flag.
 */
public final class WorkerThread implements Runnable
{
  private Request task;
  private Observer callback;
  private Thread worker;
  
  public final synchronized boolean submit(Request request, Observer observer)
  {
    // Fails when a task is already queued or running, or when the request is null. The caller must
    // retry after the observer is called.
    if ((task != null) || (request == null)) return false;
    task = request;
    callback = observer;
    
    if (worker == null)
    {
      worker = new Thread(this);
      worker.start();
    }
    notify();
    
    return true;
  }
  
  public final synchronized boolean hasTask()
  {
    if (task != null) return true;
    return false;
  }
  
  public final synchronized boolean tryCancel(Request taskToCancel)
  {
    // Reports true only when the current task matches the given one. The task itself is left as it
    // is.
    if ((task != null) && (task.matches(true, taskToCancel))) return true;
    return false;
  }
  
  public final void run()
  {
    for (;;)
    {
      Request current;
      boolean sessionInvalid;
      synchronized (this)
      {
        for (;;)
        {
          if (task != null) break; try
          {
            wait(); } catch (Exception ex) { }
        }
        current = task;
        sessionInvalid = false;
      }
      // Execution runs outside the lock, so submit, hasTask and tryCancel do not block during a
      // long request. Any Throwable cancels the request, and the observer is still called.
      try
      {
        current.execute();
        if (current.getTimestamp() != -1L)
        {
          SessionHandler.getInstance().setServerTime(current.getTimestamp());
        }
        
        if (current.getCode() == 102)
        {
          sessionInvalid = true;
        }
      }
      catch (Throwable t)
      {
        if (current != null)
        {
          current.cancel();
        }
      }
      // The slot is cleared before the observer runs, so the observer can submit the next task at
      // once.
      Observer cb = callback;
      synchronized (this)
      {
        task = null;
        callback = null;
      }
      if (cb != null)
      {
        cb.onResult(sessionInvalid);
      }
    }
  }
}
