/*
 * Overlay screen shown while leaving the current page. It covers the viewport above the soft-key
 * bar with a translucent white rectangle and a gray shade, takes no input and blanks the soft-key
 * labels. Its action code runs once, during the first paint and after super.paint, so the overlay
 * is drawn first. Code 1 shows the home page and sends the app to the background, 2 starts a photo
 * upload and 3 starts a video upload.
 */
package unnamed;

import com.sonyericsson.fb.FbMIDlet;

import javax.microedition.lcdui.Graphics;

public final class ExitScreen extends AppScreen
{
	/**
	 * Set on the first paint so the action block runs only once.
	 */
	private boolean actionDone;
	private int pendingAction;

    public ExitScreen(Viewport vp, int action)
    {
    	super(vp, (byte) 0);

    	this.actionDone = false;
    	
        this.pendingAction = action;

    	this.animated = true;
    	
		this.transition = 0;
		this.exitStyle = 0;

		int height = ((Viewport) this.viewport).height;
		
		// The height leaves out the soft-key bar: a viewport height of 320 with a 30-pixel bar
		// gives a 290-pixel rectangle.
		TranslucentRect boundsRect = new TranslucentRect(this.viewport, 0xFFFFFF, ((Viewport) this.viewport).width, height - SoftKeyBar.getInstance().getHeight());
		
		boundsRect.setDepth(20);
		
		boundsRect.setPosition3D(((Viewport) this.viewport).minX << 8, ((Viewport) this.viewport).minY << 8, -1);
		
		this.addChild(boundsRect);
		
    	this.addChild(new GrayShade(this.viewport));
		
    	this.setLayer(8000);
    }
    
    public final void buildContent()
    {
    }
    
    public final void trackEvent()
	{
    	SoftKeyBar.getInstance().setLabel("", "", "");
	}
    
    public final void onEvent(KeyState keyState)
    {
		// No input.
	}
    
    public final void paint(Graphics graphics)
    {
        super.paint(graphics);
        
        // the pending action runs once, on the first paint
        if(this.actionDone == false)
        {
            this.actionDone = true;
            
            if(this.pendingAction == 1)
            {
            	PageController.getInstance().showHomePage();
            	FbMIDlet.getInstance().sendToBackground();
            }
            else if(this.pendingAction == 2)
            {
            	PageController.getInstance().startPhotoUpload();
			}
            else if(this.pendingAction == 3)
            {
            	PageController.getInstance().startVideoUpload();
            }
        }

        // Cleared after every paint, so later paints see code 0, which matches none of the
        // branches.
        this.pendingAction = 0;
    }
    
    public final void updateFrame()
    {
        super.updateFrame();
    }
}
