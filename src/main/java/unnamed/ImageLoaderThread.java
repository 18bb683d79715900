/*
 * Decodes queued image jobs on a background thread, one job at a time. enqueue appends a job and
 * starts a worker thread, running this object's run, when none is active. Each pass sleeps 25 ms
 * and then takes the oldest job. It picks a matching preloaded frame or decodes the job's bytes,
 * scales the image if ImageCache says so, and caches it in the owner when needed. It then hands
 * the image to the job's target and calls the success or failure callback. When the queue is found
 * empty the worker clears itself and returns, so a later enqueue starts a fresh thread.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

final class ImageLoaderThread extends Thread {
    private final ImageCache owner;
    Vector queue = new Vector();
    /**
     * The thread currently draining the queue, or null; it is read and written only under this
     * object's monitor.
     */
    private Thread worker;
    private ImageJob currentJob;

    public ImageLoaderThread(ImageCache cache) {
        this.owner = cache;
    }

    public final void enqueue(ImageJob imageJob) {
        synchronized (this.queue) {
            this.queue.addElement(imageJob);
        }
        synchronized (this) {
            if (this.worker == null) {
                this.worker = new Thread(this);
                this.worker.start();
            }
        }
    }

    public final void run() {
        while (true) {
            try {
                sleep(25);
            } catch (InterruptedException e) {
            }
            synchronized (this.queue) {
                if (this.queue.size() > 0) {
                    this.currentJob = (ImageJob) this.queue.firstElement();
                    this.queue.removeElementAt(0);
                } else {
                    this.currentJob = null;
                }
            }
            if (this.currentJob != null) {
                Vector frames = this.currentJob.frames;
                Image image = null;
                if (frames != null) {
                    for (int i = 0; i < frames.size(); i++) {
                        Image frame = (Image) frames.elementAt(i);
                        // A frame qualifies when the job gives no positive size, or when either
                        // its width or its height matches. Later matches overwrite earlier ones,
                        // so for a 50x50 job with frames 100x50 and 50x80 the second one is used.
                        if (this.currentJob.width <= 0 || this.currentJob.height <= 0 || frame.getWidth() == this.currentJob.width || frame.getHeight() == this.currentJob.height) {
                            image = frame;
                        }
                    }
                }
                // The job's byte array is decoded only when no frame qualified; a decode error
                // leaves image null and leads to the failure callback.
                if (image == null) {
                    try {
                        image = Image.createImage(this.currentJob.data, 0, this.currentJob.data.length);
                    } catch (Exception e2) {
                    }
                }
                boolean scaled = false;
                if (image != null && (scaled = ImageCache.needsResize(this.currentJob, image.getWidth(), image.getHeight()))) {
                    try {
                        image = ImageCache.scaleImage(image, this.currentJob.width, this.currentJob.height);
                    } catch (Exception e3) {
                        // A failed scale discards the image entirely rather than keeping the
                        // unscaled one.
                        image = null;
                    }
                }
                if (image == null) {
                    if (this.currentJob.urlCallback != null) {
                        try {
                            this.currentJob.urlCallback.onFailed(this.currentJob.url);
                        } catch (Exception e4) {
                        }
                    }
                } else {
                    // The image is stored when the URL is not cached yet, or when it was resized
                    // and ImageCache.isSmall accepts it, which replaces the existing entry.
                    if (!this.owner.cache.containsKey(this.currentJob.url) || (scaled && ImageCache.isSmall(image))) {
                        this.owner.storeImage(this.currentJob.url, this.currentJob.data, image);
                    }
                    this.currentJob.target.setImage(image);
                    if (this.currentJob.urlCallback != null) {
                        try {
                            this.currentJob.urlCallback.onLoaded(this.currentJob.url);
                        } catch (Exception e5) {
                        }
                    }
                }
            } else {
                // The queue is checked again under the same lock that enqueue uses to test worker.
                // A job added after the empty poll but before worker is cleared is therefore still
                // picked up instead of being left with no thread.
                synchronized (this) {
                    if (!this.queue.isEmpty()) {
                        continue;
                    }
                    this.worker = null;
                }
                return;
            }
        }
    }
}
