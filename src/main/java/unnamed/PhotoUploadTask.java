/*
 * Uploads one photo with the facebook.photos.upload call over a raw socket to the given host and
 * port. execute first opens a hidden temporary file, and scaleImage writes a shrunk copy into it
 * when the image's larger side exceeds 604 pixels. Either that copy or the untouched original is
 * then sent as a multipart attachment. A photos_upload_response is parsed into a Photo kept in
 * uploadedPhotos. The temporary file is then deleted and the listener's onLoaded is called, with
 * errorCode holding the outcome.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.amms.GlobalManager;
import javax.microedition.amms.MediaProcessor;
import javax.microedition.amms.control.ImageFormatControl;
import javax.microedition.amms.control.imageeffect.ImageTransformControl;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.file.FileConnection;

public final class PhotoUploadTask extends ApiRequest {
    private String sourcePath = "";
    private String mimeType = "";
    private String albumId = "";
    private String caption = "";
    private String host = "";
    private String port = "";
    private ProgressListener progressListener = null;
    /**
     * Receives the parsed Photo after a successful upload; at most one is added per execute.
     */
    private Vector uploadedPhotos = new Vector();

    public PhotoUploadTask(RequestStatusListener listener, ProgressListener progressListener, String sourcePath, String mimeType, String albumId, String caption, String host, String port) {
        this.listener = listener;
        this.sourcePath = sourcePath;
        this.mimeType = mimeType;
        this.albumId = albumId;
        this.caption = caption;
        this.progressListener = progressListener;
        this.host = host;
        this.port = port;
    }

    public final void execute() {
        Hashtable params = new Hashtable();
        params.put("method", "facebook.photos.upload");
        // The album and caption are sent only when non-empty; the caption is converted to UTF-8
        // first.
        if (albumId.length() > 0) {
            params.put("aid", albumId);
        }
        if (caption.length() > 0) {
            params.put("caption", TextCodec.toUtf8(caption));
        }
        FileConnection fc = null;
        String extension = sourcePath.lastIndexOf('.') < 0 ? "" : sourcePath.substring(sourcePath.lastIndexOf('.'));
        String path = "file:///c:/other/" + System.currentTimeMillis() + extension;
        try {
            fc = (FileConnection)Connector.open(path);
            // An existing file at that path is emptied so the scaled output starts from zero
            // bytes.
            if (fc.exists()) {
                fc.truncate(0L);
            } else {
                fc.create();
            }
            fc.setHidden(true);

            // Upload the scaled temporary copy, or the original if it was not scaled
            String uploadPath = path;
            // scaleImage returns false for images that already fit, leaving the temporary file
            // empty, so the original path is uploaded instead; a scaling error throws instead and
            // ends the upload with code 2000.
            if (!scaleImage(fc)) {
                uploadPath = sourcePath;
            }
            Hashtable attachments = new Hashtable();
            attachments.put(uploadPath, mimeType);
            ApiResponse apiResponse = new ApiResponse();
            errorCode = sendRequest(params, attachments, apiResponse);
            // Other response method names skip the parse, leaving uploadedPhotos empty while
            // errorCode keeps the value sendRequest returned.
            if (errorCode == 0 && apiResponse.getMethod().equalsIgnoreCase("photos_upload_response")) {
                {
                    Photo photo;
                    photo = (Photo)ResponseFactory.getInstance().parseResponse(3, apiResponse);
                    if (photo != null) {
                        uploadedPhotos.addElement(photo);
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            // Every caught exception maps to errorCode 2000.
            errorCode = 2000;
        } catch (ConnectionNotFoundException e) {
            errorCode = 2000;
        } catch (IOException e) {
            errorCode = 2000;
        } catch (SecurityException e) {
            errorCode = 2000;
        } catch (Exception e) {
            errorCode = 2000;
        } finally {
            try {
                // The path is reopened because scaleImage closes the handle it was given; if
                // reopening fails, fc keeps that closed handle and the delete below fails quietly.
                fc = (FileConnection)Connector.open(path);
            } catch (IllegalArgumentException e) {
            } catch (ConnectionNotFoundException e) {
            } catch (IOException e) {
            } catch (SecurityException e) {
            } catch (Exception e) {
            }
            try {
                if (fc != null) {
                    fc.delete();
                }
            } catch (Exception e) {
            }
            try {
                if (fc != null) {
                    fc.close();
                }
            } catch (Exception e) {
            }
        }

        // This runs after failures as well, so errorCode is the only sign of success.
        if (listener != null) {
            listener.onLoaded(this);
        }
    }

    /**
     * Returns 2003 if the query cannot be built, 2000 if the first send fails or the task was
     * cancelled, 2004 or 2002 when no body came back (cancelled or not), and otherwise whatever
     * parseBody makes of the body.
     */
    private int sendRequest(Hashtable parameters, Hashtable attachments, ApiResponse response) {
        String query = null;
        try {
            query = ApiRequest.buildQuery(parameters);
        } catch (ApiException e) {
            return 2003;
        }
        HttpRequest request = null;
        startTime = -1L;
        byte[] body = null;
        try {
            HttpRequest connection = new HttpRequest(query, host, port);
            // Opens a read-write socket to the host and port held by the HttpRequest, with timeout
            // exceptions enabled.
            connection.socket = (SocketConnection)Connector.open("socket://" + connection.host + ":" + connection.port, Connector.READ_WRITE, true);
            request = connection;
            transport = new HttpTransport(request);
            if (!transport.send(parameters, attachments) || cancelled) {
                return 2000;
            }
            // The progress listener is attached between send and sendMultipart.
            transport.progressListener = progressListener;
            body = transport.sendMultipart();
        } catch (IllegalArgumentException e) {
        } catch (ConnectionNotFoundException e) {
        } catch (IOException e) {
        } catch (SecurityException e) {
        } catch (Exception e) {
        } finally {
            // The socket is closed on every path, including the early 2000 return.
            if (request != null) {
                try {
                    request.close();
                } catch (Exception e) {
                }
            }
        }
        // Exceptions above are swallowed, so they surface here only as a null body.
        return body == null ? (cancelled ? 2004 : 2002) : parseBody(body, response);
    }

    // Returns true when the image was scaled down into the given file
    private boolean scaleImage(FileConnection scaledImage) throws IOException {
        boolean result = false;
        FileConnection fc = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            fc = (FileConnection)Connector.open(sourcePath);
            is = fc.openInputStream();
            os = scaledImage.openOutputStream();
            String fmt = mimeType;
            // The upload MIME type serves as the input format, and the output format set below is
            // the same type, so the scaled copy keeps the source format.
            MediaProcessor processor = GlobalManager.createMediaProcessor(fmt);
            // available() supplies the input length.
            processor.setInput(is, is.available());
            processor.setOutput(os);
            ImageTransformControl transformCtrl;
            ImageFormatControl formatCtrl;
            transformCtrl = (ImageTransformControl)processor.getControl("javax.microedition.amms.control.imageeffect.ImageTransformControl");
            formatCtrl = (ImageFormatControl)processor.getControl("javax.microedition.amms.control.ImageFormatControl");
            transformCtrl.setEnabled(true);
            int w = transformCtrl.getSourceWidth();
            int h = transformCtrl.getSourceHeight();
            // Worked example: 1200x800 is wider than tall, so the target is 604 wide and (int)(604
            // * 800/1200) = 402 high; 800x1200 gives 402x604, and a 1000x1000 square takes the
            // else branch for 604x604. Images with neither side above 604, such as 604x604, are
            // not processed and false is returned.
            if (w > 604 || h > 604) {
                int tw, th;
                if (w > h) {
                    tw = 604;
                    th = (int)(604.0F * ((float)h / w));
                } else {
                    th = 604;
                    tw = (int)(604.0F * ((float)w / h));
                }
                transformCtrl.setSourceRect(0, 0, w, h);
                transformCtrl.setTargetSize(tw, th, 0);
                formatCtrl.setFormat(fmt);
                // Quality 80 is set before complete() writes the converted image into the
                // temporary file's output stream.
                formatCtrl.setParameter("quality", 80);
                processor.complete();
                result = true;
            } else {
                result = false;
            }
        } catch (IllegalArgumentException e) {
            // Each failure is rethrown as an IOException with the same message, which execute maps
            // to code 2000.
            throw new IOException("Could not scale upload image.");
        } catch (ConnectionNotFoundException e) {
            throw new IOException("Could not scale upload image.");
        } catch (SecurityException e) {
            throw new IOException("Could not scale upload image.");
        } catch (Exception e) {
            throw new IOException("Could not scale upload image.");
        } finally {
            // This block closes all four handles, including the caller's scaledImage.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
            }
            try {
                if (fc != null) {
                    fc.close();
                }
            } catch (IOException e) {
            }
            try {
                if (scaledImage != null) {
                    scaledImage.close();
                }
            } catch (IOException e) {
            }
        }

        return result;
    }
}
