package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/** The LoaderThread is used by the ResourceLoader to create an additional 
 * thread for blocking IO.
 */
final class LoaderThread extends Thread {
	
	/** The ResourceLoader containing the shared variables. */
	private final ResourceLoader owner;
	
	/** Instantiated by the ResourceLoader. */
	LoaderThread(ResourceLoader owner)
	{
		this.owner = owner;
	}
	
	/** Processes queued requests until the owning ResourceLoader is stopped.
	 * Data is taken from the RecordCache or read from the local resources.
	 */
	public final void run() {
		// Any exception that escapes the loop ends the thread after it is printed.
		try {
			// this thread runs until the origin ResourceLoader is explicitly destroyed
			while (owner.started)
			{
				{
					// wait until a request is queued
					while (owner.pendingRequests.isEmpty() && owner.localRequests.isEmpty())
						owner.await();
						
					// retrieve entry from queue and remove it
					FetchRequest item;
					// Each pass routes at most one pending request and then serves at most one
					// local request, so both queues advance in turn.
					if ((item = (FetchRequest) owner.dequeue(owner.pendingRequests)) != null)
					{
						// check local cache status
						RecordCache cache = RecordCache.getInstance();
						String id = item.url;
						// A request counts as cached when it is in memory or listed in the index.
						// Cached http URLs are therefore served here rather than through the
						// network queue.
						boolean cached = cache.memory.isCached(id) || cache.index.containsKey(id);

						// uncached http requests go to the network queue, all others to the local queue
						if (!cached && item.url.startsWith("http://"))
							owner.enqueue(item, owner.networkRequests);
						else
							owner.enqueue(item, owner.localRequests);
						
						// wake waiting threads
						owner.signal();
					}
					
					// retrieve active requests and run them
					if ((item = (FetchRequest) owner.dequeue(owner.localRequests)) != null)
					{
						// The response is delivered either way: with data and errorCode 0 on
						// success, or null with errorCode 1 when the resource is missing or
						// unreadable.
						int errorCode = 0;
						String url = item.url;
						byte[] response = null;
						try {
							// get payload data from cache
							response = RecordCache.getInstance().getData(url);
									
							// if not in cache, read it from the local resources
							if (response == null)
							{
								InputStream ris = null;
								// The buffer is sized from available(), which is taken as the
								// whole resource length.
								if ((ris = getClass().getResourceAsStream(url)) != null)
								{
									// read resource
									response = new byte[ris.available()];
									new DataInputStream(ris).readFully(response);
									ris.close();
								}
								else
								{
									errorCode = 1;
									owner.appendLog("Cannot open local file: " + url);
								}
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
							errorCode = 1;
							owner.appendLog("Cannot read local file: " + url + ", " + e + ", " + e.getMessage());
						}
						
						// deliver response
						ResourceLoader.deliver(owner, url, response, errorCode, null);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
