/*
 * Runs one multipart upload call on the calling thread. It builds the signed query with the method
 * and the optional UTF-8 title and description, then opens a socket and sends the parameters and
 * the file named by path. The body that comes back is parsed into a VideoEntry. Every outcome sets
 * errorCode: 2003 when no query could be built, 2004 when cancelled, 2002 when no body arrived,
 * otherwise parseBody's code. The status listener is then told.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * Uploads a video file (facebook.video.upload) with its title and
 * description, reporting the bytes sent to a ProgressListener; the request
 * goes through the given proxy when there is one.
 */
public final class VideoUploadRequest extends ApiRequest {
    private VideoEntry video = null;
    private String path;
    private String mimeType;
    private String title;
    private String description;
    private String host;
    private String port;
    private ProgressListener progressListener;

    public VideoUploadRequest(RequestStatusListener listener, ProgressListener progressListener, String path, String mimeType,
            String title, String description, String host, String port) {
        this.listener = listener;
        this.progressListener = progressListener;
        this.path = path;
        this.mimeType = mimeType;
        this.title = title;
        this.description = description;
        this.host = host;
        this.port = port;
    }

    public final void execute() {
        Hashtable params = new Hashtable();
        params.put("method", "facebook.video.upload");
        // Empty or null title and description are left out of the parameters entirely rather than
        // sent as empty values.
        if (title != null && title.length() > 0) {
            params.put("title", TextCodec.toUtf8(title));
        }
        if (description != null && description.length() > 0) {
            params.put("description", TextCodec.toUtf8(description));
        }
        ApiResponse response = new ApiResponse();
        String url = null;
        try {
            // When buildQuery throws, url stays null, so no connection is opened and errorCode
            // stays 2003.
            url = buildQuery(params);
        } catch (ApiException e) {
            errorCode = 2003;
        }
        if (url != null) {
            HttpRequest request = null;
            byte[] body = null;
            try {
                request = new HttpRequest(url, host, port);
                // The socket goes to the host and port held by the HttpRequest, which was built
                // from the url together with the given host and port.
                request.socket = (SocketConnection) Connector.open("socket://" + request.host + ":" + request.port,
                        Connector.READ_WRITE, true);
                transport = new HttpTransport(request);
                Hashtable files = new Hashtable();
                files.put(path, mimeType);
                // The progress listener is attached only after the first send succeeded and
                // nothing cancelled the request, so only the multipart body reports bytes sent.
                if (transport.send(params, files) && !cancelled) {
                    transport.progressListener = progressListener;
                    body = transport.sendMultipart();
                }
            } catch (Exception e) {
            } finally {
                // The request is closed on every path, including after an exception; any exception
                // simply leaves body null.
                if (request != null) {
                    try {
                        request.close();
                    } catch (Exception e) {
                    }
                }
            }
            // Cancellation is checked before the body, so a cancelled request reports 2004 even
            // when a body arrived.
            if (cancelled) {
                errorCode = 2004;
            } else if (body == null) {
                errorCode = 2002;
            } else {
                errorCode = parseBody(body, response);
            }
        }
        // The response is parsed only on success and only when its root element is
        // video_upload_response; otherwise video stays null.
        if (errorCode == 0 && response.getName().equalsIgnoreCase("video_upload_response")) {
            video = (VideoEntry) ResponseFactory.getInstance().parseResponse(13, response);
        }
        if (listener != null) {
            listener.onLoaded(this);
        }
    }
}
