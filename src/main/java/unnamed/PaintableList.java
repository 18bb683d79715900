/*
 * A Group that paints its visible children in depth order. Before each child paints, the group
 * hands it the shared ViewState through handleEvent. The sorted array is built from children only
 * when it is null, and is re-sorted on every paint while synchronized on this group.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class PaintableList extends Group
{
    public ViewState viewState;
    // Same object as viewState, under the names the subclasses use
    public ViewState scrollBar;
    public ViewState canvas;

    public PaintableList(final Viewport viewport)
    {
        super(viewport);
        this.viewState = new ViewState(viewport);
        this.scrollBar = this.viewState;
        this.canvas = this.viewState;
    }

    @Override
    public void paint(final Graphics graphics)
    {
        // Without a view state nothing is painted at all.
        if (this.viewState == null)
        {
            return;
        }
        synchronized (this)
        {
            if (super.sortedChildren == null)
            {
                // Filled only while sortedChildren is null, so children added afterwards appear
                // only once it is cleared again.
                super.sortedChildren = new LayoutNode[this.children.size()];
                this.children.copyInto(super.sortedChildren);
            }
            Group.sortByDepth(super.sortedChildren);
            for (int length = super.sortedChildren.length, i = 0; i < length; ++i)
            {
                final LayoutNode layoutNode;
                if ((layoutNode = super.sortedChildren[i]).isVisible())
                {
                    layoutNode.handleEvent(this.viewState);
                    layoutNode.paint(graphics);
                }
            }
        }
    }
}
