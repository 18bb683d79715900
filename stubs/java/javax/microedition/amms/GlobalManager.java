// Stand-in for the JSR-234 (AMMS) class javax.microedition.amms.GlobalManager, with the member the
// program calls. createMediaProcessor("image/...") gives an image processor that does the work with
// Java SE (javax.imageio): setInput reads the JPEG or PNG and reports its size through
// ImageTransformControl; complete() crops to the source rect, scales to the target size and writes
// the format set through ImageFormatControl (JPEG by default) to the output.
package javax.microedition.amms;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.microedition.amms.control.ImageFormatControl;
import javax.microedition.amms.control.imageeffect.ImageTransformControl;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public class GlobalManager {

    private GlobalManager() {
    }

    public static MediaProcessor createMediaProcessor(String contentType) throws MediaException {
        if (contentType == null || !contentType.startsWith("image/")) {
            throw new MediaException("Unsupported content type: " + contentType);
        }
        return new ImageProcessor();
    }

    private static final class ImageProcessor implements MediaProcessor, ImageTransformControl, ImageFormatControl {
        private BufferedImage source;
        private OutputStream output;
        private boolean enabled;
        private boolean done;
        private int srcX, srcY, srcW, srcH;
        private int targetW, targetH;
        private String format = "image/jpeg";
        private int quality = 80;

        /**
         * The length argument is ignored and the stream is read to its end.
         */
        public void setInput(InputStream input, int length) throws MediaException {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = input.read(buf)) > 0) {
                    bytes.write(buf, 0, n);
                }
                source = ImageIO.read(new ByteArrayInputStream(bytes.toByteArray()));
            } catch (IOException e) {
                throw new MediaException(e.toString());
            }
            if (source == null) {
                throw new MediaException("Unreadable image");
            }
            srcX = 0;
            srcY = 0;
            srcW = source.getWidth();
            srcH = source.getHeight();
            done = false;
        }

        public void setOutput(OutputStream output) {
            this.output = output;
        }

        /**
         * Processing runs synchronously inside start(), whereas AMMS start() returns at once and
         * works in the background.
         */
        public void start() throws MediaException {
            if (!done) {
                process();
                done = true;
            }
        }

        public void complete() throws MediaException {
            start();
        }

        private void process() throws MediaException {
            if (source == null || output == null) {
                throw new MediaException("No input or output");
            }
            int x = 0, y = 0, w = source.getWidth(), h = source.getHeight(), tw = w, th = h;
            if (enabled) {
                x = Math.max(0, srcX);
                y = Math.max(0, srcY);
                w = Math.min(srcW, source.getWidth() - x);
                h = Math.min(srcH, source.getHeight() - y);
                tw = targetW > 0 ? targetW : w;
                th = targetH > 0 ? targetH : h;
                if (w <= 0 || h <= 0) {
                    throw new MediaException("Empty source rect");
                }
            }
            BufferedImage image = new BufferedImage(tw, th, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(source, 0, 0, tw, th, x, y, x + w, y + h, null);
            g.dispose();
            Iterator writers = ImageIO.getImageWritersByMIMEType(format);
            if (!writers.hasNext()) {
                throw new MediaException("Unsupported format: " + format);
            }
            ImageWriter writer = (ImageWriter) writers.next();
            try {
                ImageOutputStream out = ImageIO.createImageOutputStream(output);
                writer.setOutput(out);
                ImageWriteParam param = writer.getDefaultWriteParam();
                if (format.equals("image/jpeg")) {
                    param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                    param.setCompressionQuality(quality / 100f);
                }
                writer.write(null, new IIOImage(image, null, null), param);
                out.flush();
                output.flush();
            } catch (IOException e) {
                throw new MediaException(e.toString());
            } finally {
                writer.dispose();
            }
        }

        public Control[] getControls() {
            return new Control[] {this};
        }

        public Control getControl(String type) {
            if (type.endsWith("ImageTransformControl") || type.endsWith("ImageFormatControl")) {
                return this;
            }
            return null;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Enforcement is ignored in this stub.
         */
        public void setEnforced(boolean enforced) {
        }

        public int getSourceWidth() {
            return source == null ? 0 : source.getWidth();
        }

        public int getSourceHeight() {
            return source == null ? 0 : source.getHeight();
        }

        public void setSourceRect(int x, int y, int width, int height) {
            srcX = x;
            srcY = y;
            srcW = width;
            srcH = height;
        }

        /**
         * The rotation argument is ignored, so the output is never rotated, unlike
         * ImageTransformControl, which applies it.
         */
        public void setTargetSize(int width, int height, int rotation) {
            targetW = width;
            targetH = height;
        }

        public void setFormat(String format) {
            this.format = format;
        }

        public int setParameter(String parameter, int value) {
            if (parameter.equals("quality")) {
                quality = Math.max(0, Math.min(100, value));
                return quality;
            }
            return value;
        }
    }
}
