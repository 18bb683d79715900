/*
 * Moves a page horizontally on each Tween step to the tween's current x value, keeping its y. When
 * the tween ends, it turns the page's input back on and updates its layout.
 */
package unnamed;

final class PageSlideInAnimation extends Tween
{
  private final Page owner;
  
  PageSlideInAnimation(Page owner, Viewport viewport, int startX, int startY)
  {
    super(viewport, startX, startY, 300, 1);
    this.owner = owner;
  }
  
  public final void execute()
  {
    owner.setPosition(indices[0], ((LayoutNode)owner).y);
  }
  
  public final void onFinish()
  {
    owner.setInputEnabled(true);
    
    owner.updateLayout();
  }
}
