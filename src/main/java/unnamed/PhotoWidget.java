/*
 * Framed picture that loads from a remote URL through ImageCache or from a resource path starting
 * with "/", or simply shows a given Image. onChanged drives loading from the idle state:
 * MODE_PREVIEW first cancels any load and then, for a remote URL, starts one only if the cache
 * already holds the target size, while MODE_LOAD starts one outright. MODE_FREEZE drops the
 * picture. The cache callbacks run under the object lock, fit the bitmap to the scale mode and
 * park it in image; layoutChildren then moves it into the sprite, resizes widget and frame, and
 * may call the paint callback. Hiding resets the widget as MODE_FREEZE does.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PhotoWidget extends BaseWidget implements IntCallback, ImageLoadListener
{
  public static final int STATE_IDLE = 0;
  public static final int STATE_LOADING = 1;
  public static final int STATE_LOADED = 2;
  public static final int STATE_LOADED_FULL = 3;
  public static final int STATE_ERROR = 4;

  // Scaling modes
  public static final int SCALE_NONE = 0;
  public static final int SCALE_BILINEAR = 1;
  public static final int SCALE_CROP = 2;

  private int mode;
  /**
   * Bitmap handed over by the load callbacks, waiting for layoutChildren to put it into the
   * sprite; null when nothing is pending.
   */
  private Image image;
  private AnimatedSprite loader;
  /**
   * Sprite that shows the picture; the callbacks create it lazily, and it is accessed under the
   * object lock.
   */
  private AnimatedSprite imageItem;
  private ImageGridView photoFrame;
  private String url;
  private Paintable callback;
  private int alignment = 20;
  private int scaleMode = SCALE_BILINEAR;
  /**
   * One of the STATE_ constants. STATE_LOADED, STATE_LOADED_FULL and STATE_ERROR survive stopLoad,
   * and of these only STATE_LOADED is cleared by resetImage.
   */
  private int loadState;
  private Group container;
  public static final int MODE_LOAD = 0;
  public static final int MODE_PREVIEW = 1;
  public static final int MODE_FREEZE = 2;
  private int imageHeight;
  private int imageWidth;

  public PhotoWidget(final Viewport viewport, final String url, final int mode, final Paintable callback, final boolean preview, final int width, final int height)
  {
    super(viewport);
    image = null;
    imageItem = null;
    loader = null;
    container = new Group(owner);
    addChild(container);

    this.loadState = STATE_IDLE;

    imageWidth = width;
    imageHeight = height;

    setSize(imageWidth + 6, imageHeight + 6);
    photoFrame = new ImageGridView(owner, ResourceRegistry.find("PhotoFrame"));
    photoFrame.setScroll(imageWidth + 6, imageHeight + 6);
    setAlignment(20);
    container.addChild(photoFrame);

    this.callback = callback;
    this.url = url;

    // A true preview flag starts a full load; false only picks up a copy the cache already has.
    onChanged(preview ? MODE_LOAD : MODE_PREVIEW);
  }

  public PhotoWidget(final Viewport viewport, final Image image)
  {
    super(viewport);
    this.image = null;
    this.imageItem = null;
    this.loader = null;
    this.container = new Group(owner);
    addChild(container);
    // Runs while url is still null, so startLoad returns at once; the loaded-full state set next
    // keeps stopLoad and resetImage from removing the given image.
    onChanged(MODE_PREVIEW);
    this.loadState = STATE_LOADED_FULL;

    imageWidth = image.getWidth();
    imageHeight = image.getHeight();

    setSize(imageWidth + 6, imageHeight + 6);
    photoFrame = new ImageGridView(owner, ResourceRegistry.find("PhotoFrame"));
    photoFrame.setScroll(imageWidth + 6, imageHeight + 6);
    setAlignment(20);
    container.addChild(photoFrame);

    imageItem = new AnimatedSprite(owner, image);
    imageItem.setAnchor(alignment);
    imageItem.setMargins(0, 0);
    addChild(imageItem);

    callback = null;
    url = null;
  }

  private static final Image brokenImage = CanvasUtil.loadImage("/broken_image.png");

  public final void setAlignment(final int align)
  {
    alignment = align;

    if (photoFrame != null)
    {
      photoFrame.setAlignment(alignment);

      int ih = imageHeight;
      int iw = imageWidth;
      int px = 0;
      int py = 0;

      synchronized (this)
      {
        if (imageItem != null)
        {
          ih = imageItem.getNodeHeight();
          iw = imageItem.getNodeWidth();
          px = imageItem.marginX;
          py = imageItem.marginY;
        }
      }

      int x = 0;
      int y = 0;

      // Bit 4 shifts the frame left by half the width difference and bit 8 shifts it right, with
      // 0x10 and 0x20 doing the same vertically. For a 106-pixel frame and a 100-pixel picture
      // this gives -(6<<8)/2 = -768, three pixels left, added to the sprite's own margins.
      if ((alignment & 4) != 0)
      {
        x = -((photoFrame.getNodeWidth() - iw)<<8) / 2;
      }
      else if ((alignment & 8) != 0)
      {
        x = ((photoFrame.getNodeWidth() - iw)<<8) / 2;
      }

      if ((alignment & 0x10) != 0)
      {
        y = -((photoFrame.getNodeHeight() - ih)<<8) / 2;
      }
      else if ((alignment & 0x20) != 0)
      {
        y = ((photoFrame.getNodeHeight() - ih)<<8) / 2;
      }

      photoFrame.setMargins(px + x, py + y);
    }

    synchronized (this)
    {
      if (imageItem != null)
      {
        imageItem.setAnchor(alignment);
      }
    }
  }

  // Loaded images are used at their original size from now on
  public final synchronized void cancelLoad()
  {
    scaleMode = SCALE_NONE;
  }

  private synchronized void startLoad(final boolean onlyInCache)
  {
    // Returns without touching the state when there is no URL, or when a cache-only request for a
    // remote URL finds no copy at the target size.
    if ((url == null) || (url == ""))
    {
      return;
    }

    if ((onlyInCache) && (!url.startsWith("/")))
    {
      if (!ImageCache.getInstance().hasSize(url, imageWidth, imageHeight))
      {
        return;
      }
    }

    loadState = STATE_LOADING;

    if (loader == null)
    {
      loader = new AnimatedSprite(owner);
    }

    // A resource path is loaded synchronously and passed straight to onLoaded. A remote URL asks
    // the cache for a target-sized copy in bilinear mode and for the full image otherwise.
    if (url.startsWith("/"))
    {
      loader.setImage(CanvasUtil.loadImage(url));
      onLoaded(url);
    }
    else if (scaleMode == SCALE_BILINEAR)
    {
      ImageCache.getInstance().loadSized(loader, url, this, imageWidth, imageHeight, false, true);
    }
    else
    {
      ImageCache.getInstance().load(loader, url, this);
    }
  }

  private void resetImage()
  {
    stopLoad();

    synchronized (this)
    {
      // Error and loaded-full states are kept; any other state loses its sprite and returns to
      // idle so that a later onChanged can load again.
      if ((loadState != STATE_ERROR) && (loadState != STATE_LOADED_FULL))
      {
        if (imageItem != null)
        {
          removeChild(imageItem, true);
          imageItem = null;
        }

        loadState = STATE_IDLE;
      }
    }
  }

  private synchronized void stopLoad()
  {
    // Finished loads are left alone; otherwise the pending bitmap, unless it is the broken-image
    // marker, and the cache request are dropped.
    if ((loadState == STATE_LOADED) || (loadState == STATE_LOADED_FULL))
    {
      return;
    }

    if (image != brokenImage)
    {
      image = null;
    }

    if (loader != null)
    {
      ImageCache.getInstance().cancel(loader);
      loader = null;
    }

    if (loadState != STATE_ERROR)
    {
      loadState = STATE_IDLE;
    }
  }

  public final synchronized void onLoaded(final String key)
  {
    if (loader == null)
    {
      return;
    }

    if ((loadState == STATE_LOADED) || (loadState == STATE_LOADED_FULL))
    {
      loader.setImage((Image)null);
      loader = null;

      return;
    }

    if (imageItem == null)
    {
      imageItem = new AnimatedSprite(owner);
      imageItem.setAnchor(alignment);
      imageItem.setMargins(0, 0);
      imageItem.setVisible(false);
      addChild(imageItem);
    }

    if (key == null)
    {
      return;
    }

    if ((url != null) && (key.equals(url)))
    {
      final int bh = loader.getImage().getHeight();
      final int bw = loader.getImage().getWidth();

      if ((bw > imageWidth) || (bh > imageHeight))
      {
        switch (scaleMode)
        {
          case SCALE_BILINEAR:
          {
            // Fit the image into the target size keeping its aspect ratio
            int height = imageHeight;
            // For example, fitting 400x300 into 100x100 gives width 400*100/300 = 133, which is
            // too wide, so width becomes 100 and height 300*100/400 = 75.
            int width = (bw * height) / bh;

            if (width > imageWidth)
            {
              width = imageWidth;
              height = (bh * width) / bw;
            }

            final ImageScaler post = new ImageScaler();
            post.setImage(loader.getImage());
            post.setSize(width, height);
            post.useNearestScaling();
            post.rescale();

            image = post.toRgbImage();

            break;
          }

          case SCALE_CROP:
          {
            // Crop shows the centre of the bitmap directly in the sprite, offset by half the
            // excess: 400x300 into 100x100 starts at (150, 100). image is not set here, so
            // layoutChildren leaves the sprite as it is.
            imageItem.setImage((Image)null);
            final ImageHolderBase holder = new ImageHolderBase(loader.getImage());
            holder.setSize((bw - imageWidth) / 2, (bh - imageHeight) / 2, imageWidth, imageHeight);
            imageItem.setSource(holder);
            imageItem.setUseAnimator(true);
            imageItem.setAnchor(alignment);
            imageItem.setMargins(0, 0);
            imageItem.setVisible(true);

            if (photoFrame != null)
            {
              photoFrame.setScroll(imageWidth + 6, imageHeight + 6);
            }

            break;
          }

          default:
          {
            image = loader.getImage();

            break;
          }
        }
      }
      else
      {
        // Image already fits
        image = loader.getImage();
      }

      if ((url != null) && (key.equals(url)))
      {
      }

      loadState = STATE_LOADED;
      loader.setImage((Image)null);
      loader = null;
    }
  }

  public final synchronized void onFailed(final String key)
  {
    // Only a failure for the current URL counts; the hidden sprite is created so that
    // layoutChildren has somewhere to show the broken-image bitmap.
    if ((url != null) && (key.equals(url)))
    {
      loader = null;

      if (imageItem == null)
      {
        imageItem = new AnimatedSprite(owner);
        imageItem.setAnchor(alignment);
        imageItem.setMargins(0, 0);
        imageItem.setVisible(false);
        addChild(imageItem);
      }

      loadState = STATE_ERROR;
      image = brokenImage;
    }
  }

  public final boolean handleKey(final KeyState ks)
  {
    return false;
  }

  public final boolean isSelectable()
  {
    return false;
  }

  private boolean hasImage()
  {
    // layoutChildren proceeds only when this is true: it uses the sprite's pending-visual flag
    // when a sprite exists, and otherwise the frame's selectable flag.
    synchronized (this)
    {
      if (imageItem != null)
      {
        return imageItem.hasPendingVisual();
      }
    }

    if (photoFrame != null)
    {
      return photoFrame.isSelectable();
    }

    return false;
  }

  public final void layoutChildren()
  {
    super.layoutChildren();

    if (!hasImage())
    {
      return;
    }

    synchronized (this)
    {
      if (image != null)
      {
        if (imageItem == null)
        {
          // Disposed
          this.image = null;
        }
        else
        {
          imageItem.setImage(image);
          image = null;
          imageItem.setAnchor(alignment);
          imageItem.setMargins(0, 0);
          imageItem.setVisible(true);

          // Update size to match actual image size
          final int ow = getNodeWidth();
          final int oh = getNodeHeight();
          setSize(imageItem.getNodeWidth() + 6, imageItem.getNodeHeight() + 6);

          if (photoFrame != null)
          {
            photoFrame.setScroll(imageItem.getNodeWidth() + 6, imageItem.getNodeHeight() + 6);
          }

          // Set the alignment again
          setAlignment(alignment);

          // Run the callback
          if (callback != null)
          {
            if ((getNodeWidth() != ow) || (getNodeHeight() != oh))
            {
              callback.paint();
            }
          }
        }
      }
    }
  }

  public final void setVisible(final boolean visible)
  {
    super.setVisible(visible);

    if (!visible)
    {
      resetImage();
    }
  }

  public final void onChanged(final int state)
  {
    mode = state;

    switch (mode)
    {
      case MODE_PREVIEW:
      {
        // Cancels an unfinished load first, so moving from load to preview drops a pending remote
        // request.
        stopLoad();

        synchronized (this)
        {
          if (loadState == STATE_IDLE)
          {
            startLoad(true);
          }
        }

        break;
      }

      case MODE_LOAD:
      {
        synchronized (this)
        {
          if (loadState == STATE_IDLE)
          {
            startLoad(false);
          }
        }

        break;
      }

      case MODE_FREEZE:
      {
        resetImage();

        break;
      }

      default:
      {
        break;
      }
    }
  }

  public final void hide()
  {
    // Hides only the group holding the frame; the picture sprite is a direct child and stays as it
    // is.
    container.setVisible(false);
  }

  public final Group getContainer()
  {
    return container;
  }
}
