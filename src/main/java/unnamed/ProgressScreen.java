/*
 * A modal progress screen: a translucent overlay, a shade, a three-layer progress bar and a status
 * label. All of them are built on the first execute() and driven by ProgressListener callbacks.
 * onBegin sets the total, and each onProgress adds steps and widens the fill bar. Request results
 * and failures change the label through a code-to-string table, and a success returns to the home
 * page. The screen registers itself as a listener with the application MIDlet when built, and
 * release() unregisters it. A pause with cancel marks the screen cancelled so that a later success
 * does not reload home.
 */
package unnamed;

import com.sonyericsson.fb.FbMIDlet;

public final class ProgressScreen extends AppScreen implements ProgressListener, PauseListener, RequestStatusListener
{
  private TextRow button = null;
  private GrayShade shade = null;
  private ImageGridView strokeBar = null;
  private ImageGridView fillBar = null;
  private ImageGridView backgroundBar = null;
  private long totalSteps = 0L;
  private int progressSteps = 0;
  private boolean cancelled = false;
  public Request pendingRequest = null;
  private String title = null;
  
  public ProgressScreen(Viewport viewport)
  {
    super(viewport);
  }
  
  public ProgressScreen(Viewport viewport, String title)
  {
    super(viewport);
    this.title = title;
  }
  
  public final void execute()
  {
    ready = true;
    // The widgets are built only while all five fields are null, so repeated execute() calls leave
    // the screen as it is. ready is still set on every call.
    if ((strokeBar == null) && (fillBar == null) && (backgroundBar == null) && (button == null) && (shade == null))
    {
      // The overlay covers the viewport above the soft key bar. It is placed at the viewport's
      // minimum corner, converted to 8-bit fixed point.
      TranslucentRect overlay = new TranslucentRect(owner, 16777215, owner.width, ((Viewport)owner).height - SoftKeyBar.getInstance().getHeight());
      overlay.setLayer(20);
      overlay.setPosition3D(((Viewport)owner).minX * 256, ((Viewport)owner).minY * 256, -1);
      addWidget(overlay);
      
      shade = new GrayShade(owner);
      addWidget(shade);
      
      strokeBar = new ImageGridView(owner, ResourceRegistry.find("ProgressBarStroke"));
      strokeBar.setScroll(175, 21);
      strokeBar.setLayer(20);
      addWidget(strokeBar);
      
      backgroundBar = new ImageGridView(owner, ResourceRegistry.find("ProgressBarBackground"));
      backgroundBar.setScroll(165, 11);
      backgroundBar.setLayer(20);
      addWidget(backgroundBar);
      
      fillBar = new ImageGridView(owner, ResourceRegistry.find("ProgressBarFill"));
      fillBar.setScroll(165, 11);
      fillBar.setLayer(20);
      addWidget(fillBar);
      
      button = new TextRow(owner, 
        Language.getString(193), Fonts.text, 
        Fonts.text, 0, 170, false);
      button.setSize(170, 200);
      button.setScrollOffset(16777215);
      button.setColumns(20);
      addWidget(button);
      if (title != null)
      {
        button.setLabel(title);
      }
      
      strokeBar.setColors(-22272, 0);
      fillBar.setColors(-20992, 256);
      backgroundBar.setColors(-20992, 256);
      
      button.setColumns(8960, -33280);
      
      // The bar starts at its minimum visible width, which setProgress sets to 8.
      setProgress(0.0F);
      
      SoftKeyBar.getInstance().setKeyLabels(
        Language.getString(127), "", Language.getString(116));
      
      ((AppMidlet)FbMIDlet.getInstance()).addListener(this);
      
      setRefreshInterval(2000);
    }
  }
  
  /**
   * Key 2097152 sends the app to the background and leaves the request running. Key 8388608
   * cancels the pending request and reloads home.
   */
  public final void onEvent(KeyState keys)
  {
    if (keys.isActive(2097152))
    {
      owner.clearBuffers();
      
      FbMIDlet.getInstance().sendToBackground();
    }
    else if (keys.isActive(8388608))
    {
      SessionHandler.getInstance().cancelRequest(pendingRequest);
      pendingRequest = null;
      
      owner.clearBuffers();
      
      PageController.getInstance().reloadHome();
    }
  }
  
  /**
   * Values outside 0..1 are ignored, as are calls made before execute() builds the bars. The fill
   * width scales to the 165-pixel background but never drops below 8. For example, 0.5 gives 82
   * and 0.01 gives 8.
   */
  private void setProgress(float p)
  {
    if (p > 1.0F) return;
    if (p < 0.0F) return;
    if (fillBar == null) return;
    int stride = Math.max(8, (int)(p * 165.0F));
    fillBar.setScroll(stride, 11);
  }
  
  /**
   * Progress is ignored until onBegin sets a nonzero total. For example, a total of 200 with two
   * calls of 50 steps gives 100/200 = 0.5.
   */
  public final void onProgress(long steps)
  {
    if (totalSteps != 0L)
    {
      progressSteps = (int)(progressSteps + steps);
      setProgress((float)progressSteps / totalSteps);
    }
  }
  
  public final void onDone()
  {
    button.setLabel(Language.getString(192));
  }
  
  public final void onError()
  {
    setProgress(1.0F);
    
    button.setLabel("");
  }
  
  public final void onBegin(long steps)
  {
    // Resets the accumulated count, so a new run starts from an empty bar.
    progressSteps = 0;
    
    totalSteps = steps;
  }
  
  public final void onFailed(Request req)
  {
    showStatusForCode(req.getCode());
    pendingRequest = null;
  }
  
  /**
   * Codes 351 and 353 share one message; codes 350, 352 and 3000 each have their own. Any other
   * code falls back to the same string that onDone shows.
   */
  private void showStatusForCode(int code)
  {
    switch (code)
    {
    case 351: 
    case 353: 
      button.setLabel(Language.getString(189));
      break;
    case 350: 
      button.setLabel(Language.getString(191));
      break;
    case 352: 
      button.setLabel(Language.getString(188));
      break;
    case 3000: 
      button.setLabel(Language.getString(190));
      break;
    default: 
      button.setLabel(Language.getString(192));
    }
  }
  
  public final void onLoaded(Request req)
  {
    int code = req.getCode();
    boolean ok = code == 0;
    
    // A success returns home unless onPauseChanged has already sent the user there. A failure only
    // updates the label. In both cases the pending request is forgotten.
    if (ok)
    {
      if (!cancelled)
      {
        PageController.getInstance().reloadHome();
      }
    }
    else {
      showStatusForCode(code);
    }
    pendingRequest = null;
  }
  
  /**
   * Returning true reports that the cancel was handled. Without cancel, nothing changes and the
   * result is false.
   */
  public final boolean onPauseChanged(boolean cancel)
  {
    if (cancel)
    {
      PageController.getInstance().showHomePage();
      cancelled = true;
      return true;
    }
    
    return false;
  }
  
  public final void release()
  {
    ((AppMidlet)FbMIDlet.getInstance()).removeListener(this);
    
    clearRecursive();
  }
}
