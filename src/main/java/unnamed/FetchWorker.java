/*
 * Background loop that downloads queued URLs for a ResourceLoader. It blocks in the loader's await
 * while networkRequests is empty, then takes one FetchRequest at a time. Each request is fetched
 * with a GET over a raw socket, using the loader's proxy host and port. When the request is
 * cacheable, the body is stored in RecordCache. The bytes and a status go back through
 * ResourceLoader.deliver. The loop runs while the loader's started flag is true.
 */
package unnamed;

import com.sun.midp.io.DateParser;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

final class FetchWorker implements Runnable {
    private ResourceLoader loader;

    FetchWorker(ResourceLoader loader) {
        this.loader = loader;
    }

    public final void run() {
        try {
            while(this.loader.started) {
                while(this.loader.networkRequests.isEmpty()) {
                    this.loader.await();
                }

                FetchRequest request;
                // dequeue may return null, and then nothing is fetched or delivered on this pass.
                if((request = (FetchRequest)this.loader.dequeue(this.loader.networkRequests)) != null) {
                    byte[] data = null;
                    String url = request.url;
                    SimpleHttpClient client = null;
                    int status = 0;

                    try {
                        SimpleHttpClient connecting = new SimpleHttpClient(url, this.loader.proxyHost, this.loader.proxyPort);
                        // Mode 3 is Connector.READ_WRITE, and the true flag asks for timeout
                        // exceptions.
                        connecting._connection = (SocketConnection)Connector.open("socket://" + connecting._host + ":" + connecting._port, 3, true);
                        client = connecting;
                        client.setRequestHeader("Connection", "close");
                        client.setRequestHeader("Cache-Control", "no-transform");
                        client._method = "GET";
                        data = client.getBytes();
                        // A null body counts as 0 bytes in the running byte total.
                        long length = data == null?0L:data.length;
                        CanvasUtil.addBytes(length);
                        if(request.cacheable) {
                            CacheEntry entry = new CacheEntry();
                            String date;
                            if((date = client.getHeader("Date")) != null && date.length() != 0) {
                                // The cache entry's timestamp comes from the server's Date header,
                                // or is 0 when that header is missing or empty.
                                entry.timestamp = DateParser.parse(date);
                            } else {
                                entry.timestamp = 0L;
                            }

                            RecordCache cache;
                            (cache = RecordCache.getInstance()).put(url, entry, data);
                        }
                    } catch(Exception e) {
                        // Status 2 marks a failure. Because the exception may come after getBytes,
                        // data can still hold the body when the status is 2.
                        status = 2;
                        e.printStackTrace();
                        this.loader.appendLog("Cannot read network file: " + url + ", " + e + ", " + e.getMessage());
                    } finally {
                        if(client != null) {
                            try {
                                client.close();
                            } catch(Exception e) {
                                this.loader.appendLog("Failed to close http connection: " + url + ", " + e + ", " + e.getMessage());
                            }
                        }

                    }

                    // Each dequeued request is delivered once, with status 0 on success. A failure
                    // to close is only logged and leaves the status unchanged.
                    ResourceLoader.deliver(this.loader, url, data, status, (String)null);
                }
            }

        } catch (Exception e) {
            // Any exception escaping the loop, such as one from await, ends run().
            e.printStackTrace();
        }
    }
}
