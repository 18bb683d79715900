/*
 * Runs the wrapped handler's processRequests on a separate thread once the thread is started.
 */
package unnamed;

final class AsyncRunner extends Thread
{
	private final ContentRequestHandler task;

	AsyncRunner(ContentRequestHandler task)
	{
		this.task = task;
	}

	public final void run()
	{
		this.task.processRequests();
	}
}
