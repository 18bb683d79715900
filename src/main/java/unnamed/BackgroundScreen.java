/*
 * Full-screen panel that paints a blue gradient image behind other content. The constructor fixes
 * its position, input and layer. execute builds the image grid child and picks the gradient by
 * viewport height. onClose removes the children again, and activate opens the panel only when it
 * is not already active.
 */
package unnamed;

public final class BackgroundScreen extends Panel
{
	public BackgroundScreen(Viewport vp)
    {
        super(vp);
        
        this.terminate();
        
        // Coordinates are passed shifted left by 8 bits (times 256), the same scale used for
        // margins elsewhere.
        this.setPosition(vp.minX << 8, vp.minY << 8);
        
        this.setInputEnabled(false);
        
        this.setLayer(-5000);
    }
    
    public final void onEvent(KeyState keyState)
    {
    }
    
    // Puts the background on the screen
    public final void activate()
    {
    	if(!isActive())
    		open();
    }

    public final void onClose()
    {
    	this.clearRecursive();
    }
    
    public final void execute()
    {
    	String bgResourceName;
    	
    	// taller screens use the larger gradient
    	if(((Viewport) this.viewport).height < 410)
    	{
    		bgResourceName = "BlueBackgroundGradient";
    	}
    	else
    	{
    		bgResourceName = "BlueBackgroundGradient410";
    	}
    	
    	// A height of 320 selects "BlueBackgroundGradient", and a height of 410 or more selects
    	// the 410 variant.
    	ImageGridView bgMap = new ImageGridView(this.viewport, ResourceRegistry.find(bgResourceName));
		bgMap.setScroll(this.viewport.width, ((Viewport) this.viewport).height);
		// 20 matches the MIDP value of Graphics.TOP | Graphics.LEFT.
		bgMap.setAnchor(20);
		this.addChild(bgMap);
		bgMap.setMargins(0, 0);
    }
}
