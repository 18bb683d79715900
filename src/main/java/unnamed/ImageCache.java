/*
 * Serves sprite image requests from three sources in turn: bytes held in an in-memory store, bytes
 * in a file cache, and finally a network fetch through the shared ResourceLoader. Local hits go
 * straight to a loader thread as jobs. Misses wait in a pending list until the scheduler's toggle
 * callback moves them to an active list and starts the downloads. onData then decodes each
 * download once, scales or transcodes it per request, sets the sprites, stores the result and
 * notifies listeners. The active list decides the idle state, and observers are told each time it
 * changes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.microedition.amms.GlobalManager;
import javax.microedition.amms.MediaProcessor;
import javax.microedition.amms.control.imageeffect.ImageTransformControl;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;

/** Image loading and caching engine.
 * Keeps image data and small decoded images in memory and serves image requests for sprites.
*/
public final class ImageCache implements ByteDataListener, ToggleListener
{
 ImageStore cache;
 EventHandler scheduler = null;
 /**
  * 0 means no active downloads and 1 means at least one. Only updateIdleState changes it.
  */
 public int idleState;
 /**
  * getInstance throws a RuntimeException while this is null.
  */
 public static volatile ImageCache cacheReference;
 private ImageLoaderThread queuePump;
 /**
  * Requests that found no local copy and are waiting for onChanged(true). onChanged(false)
  * discards them.
  */
 private Vector pendingRequests;
 /**
  * Requests whose URL is being fetched. Several entries may share one URL, and one onData call
  * serves all of them.
  */
 private Vector activeRequests;
 ImageFetchTask pendingTask;
 Object notifierLock;
 private Vector observers;

 public static ImageCache getInstance()
 {
  if (cacheReference == null)
   throw new RuntimeException("Image Cache not created!");
  return cacheReference;
 }
 
 public ImageCache(final EventHandler scheduler, final String proxyHost, final String proxyPort)
 {
  // Sets up the shared ResourceLoader's proxy before any request can reach it through onChanged.
  ResourceLoader.getInstance().stopCaching();
  ResourceLoader.getInstance().proxyHost = proxyHost;
  ResourceLoader.getInstance().proxyPort = proxyPort;
  cache = new ImageStore();
  cache.setCapacity(524288);
  pendingRequests = new Vector();
  activeRequests = new Vector();
  pendingTask = null;
  notifierLock = new Object();
  observers = new Vector();
  idleState = 0;
  pendingTask = null;
  this.scheduler = scheduler;
  queuePump = new ImageLoaderThread(this);
 }
 
 /** The image loading request handler. Check cache and load image into a sprite. */
 public final void load(AnimatedSprite sprite, String imageUrl, ImageLoadListener conversationListener)
 {
  loadSized(sprite, imageUrl, conversationListener, -1, -1, false, false);
 }
 
 public final void loadSized(AnimatedSprite sprite, String imageUrl, ImageLoadListener conversationListener, int width, int height, boolean forceAspectRatio, boolean isUserAvatar)
 {
  // Drops any earlier request for this sprite first, so a slower old load cannot overwrite the
  // image asked for now.
  cancel(sprite);
  byte[] imageData = cache.getBytes(imageUrl);
  if (imageData != null)
  {
   Vector cachedImages = null;
   // Any decoded images already held for the URL go to the job along with the bytes. storeImage
   // copies the list before changing it, so this vector stays as it is.
   ImageList imageEntry = (ImageList)cache.getImages(imageUrl);
   if (imageEntry != null)
   {
    cachedImages = imageEntry.images;         
   }
   queuePump.enqueue(new ImageJob(imageData, cachedImages, imageUrl, sprite, conversationListener, width, height, isUserAvatar));
   return;
  }

  // A file-cache hit carries no decoded images, so the job has to decode the bytes itself.
  imageData = FileCache.getInstance().loadBytes(imageUrl);
  if (imageData != null)
  {
   queuePump.enqueue(new ImageJob(imageData, null, imageUrl, sprite, conversationListener, width, height, isUserAvatar));
   return;
  }

  PendingRequest request = new PendingRequest(imageUrl, sprite, conversationListener, width, height, isUserAvatar, (byte) 0);
  synchronized (pendingRequests)
  {
   pendingRequests.addElement(request);
  }
  // Only queues the request. Nothing is fetched until the scheduler calls onChanged(true).
  scheduler.enqueueLoad(this);
 }

 /** Like loadSized, but does not look in the file cache. */
 public final void loadDeferred(AnimatedSprite sprite, String imageUrl, ImageLoadListener conversationListener, int width, int height, boolean forceAspectRatio, boolean isUserAvatar)
 {
  cancel(sprite);
  byte[] imageData = cache.getBytes(imageUrl);
  if (imageData != null)
  {
   Vector cachedImages = null;
   ImageList imageEntry = (ImageList)cache.getImages(imageUrl);
   if (imageEntry != null)
   {
    cachedImages = imageEntry.images;
   }
   queuePump.enqueue(new ImageJob(imageData, cachedImages, imageUrl, sprite, conversationListener, width, height, isUserAvatar));
   return;
  }

  PendingRequest request = new PendingRequest(imageUrl, sprite, conversationListener, width, height, isUserAvatar);
  synchronized (pendingRequests)
  {
   pendingRequests.addElement(request);
  }
  scheduler.enqueueLoad(this);
 }
 
 /** Cancel a loading sprite operation. */
 public final void cancel(AnimatedSprite sprite)
 {
  // Each list is searched on its own lock, and the search stops at the first entry for the sprite.
  synchronized (queuePump.queue)
  {
   for (int index = 0; index < queuePump.queue.size(); index++)
   {
    if (((ImageJob)queuePump.queue.elementAt(index)).sprite == sprite)
    {
      queuePump.queue.removeElementAt(index);
      break;
    }
   }
  }

  synchronized(notifierLock)
  {
  }

  synchronized (pendingRequests)
  {
   for (int index = 0; index < pendingRequests.size(); index++)
   {
    if (((PendingRequest)pendingRequests.elementAt(index)).sprite == sprite)
    {
     pendingRequests.removeElementAt(index);
     break;
    }
   }
  }

  synchronized (activeRequests)
  {
   String imageUrl = null;
   for (int index = 0; index < activeRequests.size(); index++)
   {
    PendingRequest request = (PendingRequest)activeRequests.elementAt(index);
    if (request.sprite == sprite)
    {
      imageUrl = request.url;
      activeRequests.removeElementAt(index);
      break;
    }
   }         

   if (imageUrl == null)
    return;

   boolean removeListener = true;
   // Other sprites may still be waiting on the same URL. The loader registration is dropped only
   // when none of them remain.
   for (int index = 0; index < activeRequests.size(); index++)
   {
    if (((PendingRequest)activeRequests.elementAt(index)).url.equals(imageUrl))
    {
     removeListener = false;
     break;
    }
   }

   if (removeListener)
   {
    ResourceLoader.getInstance().unregister(imageUrl, this);
    TraceLog.recordStep((int)CanvasUtil.drainBytes());
    CanvasUtil.peekBytes();
    TraceLog.recordResult(0);
   }
  }
  updateIdleState();
 }
 
 /** Check if decoded images are cached for a URL. */
 public final boolean contains(String imageUrl) 
 {
  boolean hasImage = false;
  if (cache.getImages(imageUrl) != null)        
   hasImage = true;
  
  return hasImage;
 }

 /** Check if an image matches a certain size. */
 public final boolean hasSize(String imageUrl, int width, int height)
 {
  ImageList imageEntry = (ImageList)cache.getImages(imageUrl);
  if (imageEntry == null || imageEntry.images == null)
   return false;

  Vector images = imageEntry.images;
  for (int index = 0; index < images.size(); index++)
  {
   Image image = (Image)images.elementAt(index);
   // An image matches when either its width or its height equals the request. For example, a 40x30
   // image matches a 40x50 request.
   if (image.getWidth() == width || image.getHeight() == height)
   {
    return true;
   }
  }

  return false;
 }

 /** Only small images are kept decoded in the cache. */
 static boolean isSmall(Image image)
 {
  // For example, 50x70 = 3500 pixels is kept decoded, while 60x60 = 3600 is not.
  return image.getWidth() * image.getHeight() <= 3500;
 }
 
 /** Store some data and its image in the cache */
 final void storeImage(String imageUrl, byte[] imageData, Image image)
 {
  boolean isCacheable = false;
  if (image != null)
  {                             
   isCacheable = isSmall(image);
  }

  // Large or undecoded images keep only their bytes, and existing bytes for the URL are not
  // replaced.
  if (!isCacheable)
  {
   if (!cache.containsKey(imageUrl))
   {
    cache.putBytes(imageUrl, imageData);
   }
   return;
  }

  ImageList imageEntry = (ImageList)cache.getImages(imageUrl);
  if (imageEntry == null)
  {
   imageEntry = new ImageList(this, image);
   cache.putImages(imageUrl, imageEntry, imageData);
   return;
  }

  // Copies the list rather than editing it, because loadSized may already have handed the old
  // vector to a queued job.
  ImageList newEntry = new ImageList(imageEntry.owner);
  Vector sourceImages = imageEntry.images;
  for (int index = 0; index < sourceImages.size(); index++)
  {
   newEntry.images.addElement(sourceImages.elementAt(index));
  }

  imageEntry = newEntry;
  Vector images = imageEntry.images;  
  boolean replaced = false;
  // An image of the same size takes the old image's slot. Otherwise the oldest entry is evicted
  // once three are held, so each URL keeps at most three sizes.
  for (int index = 0; index < images.size(); index++)
  {
   Image existingImage = (Image)images.elementAt(index);
   if (existingImage.getHeight() == image.getHeight() && existingImage.getWidth() == image.getWidth())
   {
    images.setElementAt(image, index);
    replaced = true;
    break;
   }
  }

  if (!replaced && images.size() >= 3)
  {
   images.removeElementAt(0);
  }

  if (!replaced)
  {
   images.addElement(image);
  }

  cache.putImages(imageUrl, imageEntry, imageData);
 }

 static boolean needsResize(PendingRequest request, int width, int height)
 {
  // A request with no positive target size is never resized.
  if (request.targetW <= 0 || request.targetH <= 0)
   return false;

  // In exact mode a resize is needed only when both dimensions differ. Otherwise it is needed when
  // either one exceeds the target. For example, with a 48x48 target, a 64x40 image needs resizing.
  if (request.exactSize)
  {
   if(width != request.targetW && height != request.targetH)
    return true;
   else
    return false;
  }
  else
  {
   if (width > request.targetW || height > request.targetH)
    return true;
   else
    return false;
  }  
 }

 static Image scaleImage(Image image, int maxWidth, int maxHeight)
 {
  int height = maxHeight;
  // Fits the image inside the box and keeps its aspect ratio. For a 200x100 image into 50x50:
  // width = 200*50/100 = 100, which exceeds 50, so the result is 50 by 100*50/200 = 25.
  int width = image.getWidth() * maxHeight / image.getHeight();
  if (width > maxWidth)
  {
   width = maxWidth;
   height = image.getHeight() * maxWidth / image.getWidth();
  }
  ImageScaler scaler = new ImageScaler();
  scaler.setImage(image);
  scaler.setSize(width, height);
  scaler.useNearestScaling();
  scaler.rescale();
  return scaler.toRgbImage();         
 }

 public final void onData(String imageUrl, byte[] imageData, int status, String errorMessage)
 {
  boolean success = status == 0;
  Vector matching = new Vector();
  synchronized (activeRequests)
  {
   // Walks the list backwards so that removing an element does not skip the next one. As a result,
   // matching holds the requests newest first.
   for (int index = activeRequests.size() - 1; index >= 0; index--)
   {
    PendingRequest request = (PendingRequest)activeRequests.elementAt(index);
    if (request.url.equals(imageUrl))
    {
     matching.addElement(request);
     activeRequests.removeElementAt(index);
    }
   }
  }

  Image decodedImage = null;
  if (success)
  {
   try
   {
    // The bytes are decoded once for all matching requests. A failure leaves decodedImage null and
    // sends each request down the transcoding path.
    decodedImage = Image.createImage(imageData, 0, imageData.length);
   }
   catch (Exception e)
   {
   }
  }

  Image image = decodedImage;
  for (int index = 0; index < matching.size(); index++)
  {
   PendingRequest request = (PendingRequest)matching.elementAt(index);
   byte[] scaledData;
   if (decodedImage == null)
   {
    // When direct decoding fails, the JPEG is transcoded to this request's target size through the
    // media processor, and the smaller result is decoded instead.
    scaledData = imageData == null ? null : scaleJpeg(imageData, 0, imageData.length, null, request.targetW, request.targetH);
    image = null;
    if (scaledData != null)
    {
     try
     {
      image = Image.createImage(scaledData, 0, scaledData.length);
     }
     catch (Exception e)
     {
     }
    }
   }
   else
   {
    scaledData = imageData;
    image = decodedImage;
    if (needsResize(request, decodedImage.getWidth(), decodedImage.getHeight()) && image.getWidth() != request.targetW && image.getHeight() != request.targetH)
    {
     image = scaleImage(decodedImage, request.targetW, request.targetH);
    }
   }

   // Only the first matching request is checked. The download is therefore written to the file
   // cache at most once per response, and only when that request is an avatar.
   if (index == 0 && request.isUserAvatar)
   {
    FileCache fileCache = FileCache.getInstance();
    DiskWriteTask writeTask = new DiskWriteTask(fileCache, imageUrl, scaledData);
    writeTask.start();
   }

   if (image != null)
   {
    request.sprite.setImage(image);
    // Stores the bytes the image was decoded from: the transcoded bytes on that path, otherwise
    // the downloaded bytes, even when the image was rescaled.
    storeImage(imageUrl, scaledData, image);
   }

   if (request.listener != null)
   {
    // Exceptions from a listener are swallowed, so the remaining requests are still delivered.
    try
    {
     if (image == null)
     {
      request.listener.onFailed(imageUrl);
     }
     else
     {
      request.listener.onLoaded(imageUrl);
     }
    }
    catch (Exception e)
    {
    }
   }
  }

  matching.removeAllElements();
  updateIdleState();
  TraceLog.recordStep((int)CanvasUtil.drainBytes());
  CanvasUtil.peekBytes();
  TraceLog.recordResult(0);
 }

 private static byte[] scaleJpeg(byte[] data, int offset, int length, String mediaType, int targetW, int targetH)
 {
  ByteArrayInputStream source = new ByteArrayInputStream(data, 0, length);
  ByteArrayOutputStream dest = new ByteArrayOutputStream();
  // Each stage runs only if every earlier stage succeeded. Any failure makes the method return
  // null.
  boolean success = true;
  MediaProcessor processor = null;
  try
  {
   processor = GlobalManager.createMediaProcessor("image/jpeg");
  }
  catch (Exception e)
  {
   success = false;
  }
  if (success)
  {
   try
   {
    processor.setInput(source, length);
    processor.setOutput(dest);
   }
   catch (Exception e)
   {
    success = false;
   }
  }
  ImageTransformControl transformControl = null;
  int originalWidth = 0;
  int originalHeight = 0;
  if (success)
  {
   try
   {
    transformControl = (ImageTransformControl)((Controllable)processor).getControl("javax.microedition.amms.control.imageeffect.ImageTransformControl");
    if (transformControl != null)
    {
     originalWidth = transformControl.getSourceWidth();
     originalHeight = transformControl.getSourceHeight();
    }
   }
   catch (Exception e)
   {
   }
   if (transformControl == null || originalWidth <= 0 || originalHeight <= 0)
   {
    success = false;
   }
  }
  if (success)
  {
   // Fits width first, then height. For a 640x480 source and a 100x100 target, the height is
   // 100*480/640 = 75, which fits, so the result is 100x75.
   int scaledWidth = targetW;
   int scaledHeight = targetW * originalHeight / originalWidth;
   if (scaledHeight > targetH)
   {
    scaledHeight = targetH;
    scaledWidth = targetH * originalWidth / originalHeight;
   }
   try
   {
    transformControl.setTargetSize(scaledWidth, scaledHeight, 0);
    transformControl.setEnabled(true);
    transformControl.setEnforced(true);
   }
   catch (Exception e)
   {
    success = false;
   }
  }
  if (success)
  {
   try
   {
    processor.start();
    processor.complete();
   }
   catch (Exception e)
   {
    success = false;
   }
  }
  byte[] result = null;
  if (success)
  {
   result = dest.toByteArray();
  }
  try
  {
   dest.close();
  }
  catch (Exception e)
  {
  }
  return result;
 }

 final void updateIdleState()
 {
  boolean isIdle = true;
  synchronized (activeRequests)
  {
   if (!activeRequests.isEmpty())
   {
    isIdle = false;
   }
  }

  if (isIdle)
  {
   synchronized (notifierLock)
   {
    isIdle = true;
   }
  }

  // Observers are called only on a transition, and they run while the observers lock is held.
  int newState = isIdle ? 0 : 1;
  if (idleState != newState)
  {
   idleState = newState;
   synchronized (observers)
   {
    for (int index = 0; index < observers.size(); index++)
    {
     IndexListener observer = (IndexListener) observers.elementAt(index);
     observer.onIndexChanged(idleState);
    }
   }
  }
 }

 /** Registers a listener for idle state changes. */
 public final void addObserver(IndexListener indexListener)
 {
  synchronized (observers)
  {
   // Removing the listener before adding it keeps each listener registered once. Vector locks are
   // reentrant, so the nested lock in removeObserver does not block.
   removeObserver(indexListener);
   observers.addElement(indexListener);
  }          
 }

 /** Unregisters an idle state listener. */
 public final void removeObserver(IndexListener indexListener)
 {
  synchronized (observers) {
   observers.removeElement(indexListener);
  }
 }

 /* Starts the queued requests, or drops them when disabled. */
 public final void onChanged(boolean allowed)
 {
  if (!allowed)
  {
   synchronized (pendingRequests)
   {
    pendingRequests.removeAllElements();
   }
   return;
  }

  synchronized (pendingRequests)
  {
   // Takes pendingRequests before activeRequests. Any other code that holds both must use the same
   // order.
   synchronized (activeRequests)
   {
    int pendingCount = pendingRequests.size();
    for (int index = 0; index < pendingCount; index++)
    {
     PendingRequest pendingRequest = (PendingRequest)pendingRequests.elementAt(index);
     boolean existsInActive = false;
     for (int activeIndex = 0; activeIndex < activeRequests.size(); activeIndex++)
     {
      PendingRequest activeRequest = (PendingRequest)activeRequests.elementAt(activeIndex);
      // A new download starts only when no active request has the same URL and target size. A
      // matching one just joins the list and is served by that download's onData.
      if (activeRequest.targetW == pendingRequest.targetW && activeRequest.targetH == pendingRequest.targetH && activeRequest.url.equals(pendingRequest.url))
      {
       existsInActive = true;
       break;
      }
     }

     if (existsInActive)
     {
      activeRequests.addElement(pendingRequest);
     }
     else
     {
      activeRequests.addElement(pendingRequest);
      ResourceLoader.getInstance().load(pendingRequest.url, this);
     }
    }

    pendingRequests.removeAllElements();
   }
  }

  updateIdleState();
 }

 static void finishLoad(ImageCache cacheInstance, PendingRequest pendingRequest, boolean completed)
 {
  synchronized (cacheInstance.notifierLock)
  {
  }
  // Refreshes the idle state and asks the scheduler to run this cache's loading again.
  cacheInstance.updateIdleState();
  cacheInstance.scheduler.enqueueLoad(cacheInstance);
 }
}
