/*
 * Holds child layout nodes in insertion order and acts as one node for the tree. It forwards
 * events to visible children, paints them in ascending absolute Z inside an optional clip
 * rectangle, and reports its size as the bounding box of all descendant sprites. The child array
 * used for painting is cached in sortedChildren. Every add, remove or clear drops that array under
 * the object lock, so the next paint rebuilds it from children. paint and the clip setters hold
 * the same lock.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Group extends LayoutNode {
   public Vector children;
   /**
    * Paint-order copy of children; null means it is stale and will be rebuilt on the next paint.
    */
   LayoutNode[] sortedChildren;
   public boolean clipping;
   public int clipX;
   public int clipY;
   public int clipWidth;
   public int clipHeight;

   public Group(Viewport viewport) {
      super(viewport);
      this.children = new Vector(3);
      this.clipping = false;
   }

   public final void addChild(LayoutNode child) {
      this.children.addElement(child);
      child.setParent(this);
      synchronized(this) {
         this.sortedChildren = null;
      }
   }

   public void add(LayoutNode child) {
      this.addChild(child);
   }

   public void addWidget(LayoutNode child) {
      this.addChild(child);
   }

   public void addLayer(LayoutNode child) {
      this.addChild(child);
   }

   public final void detach(LayoutNode child, boolean recursive) {
      this.removeChild(child, recursive);
   }

   /**
    * The parent link is cleared before the child leaves the list. With recursive set, a child
    * Group's whole subtree is also emptied.
    */
   public final void removeChild(LayoutNode child, boolean recursive) {
      if(child == null) {
         return;
      }

      child.setParent((LayoutNode)null);
      this.children.removeElement(child);
      if(recursive && child instanceof Group) {
         ((Group)child).clearChildren(true);
      }

      synchronized(this) {
         this.sortedChildren = null;
      }
   }

   public void clearChildren(boolean recursive) {
      // Each child's parent is cleared first, and then the list is emptied at once. Null entries
      // are skipped.
      for(int i = 0; i < this.children.size(); ++i) {
         LayoutNode child = (LayoutNode)this.children.elementAt(i);
         if(child != null) {
            child.setParent((LayoutNode)null);
            if(recursive && child instanceof Group) {
               ((Group)child).clearChildren(true);
            }
         }
      }

      this.children.removeAllElements();
      synchronized(this) {
         this.sortedChildren = null;
      }
   }

   public void clearRecursive() {
      this.clearChildren(true);
   }

   public final LayoutNode getChild(int index) {
      return (LayoutNode)this.children.elementAt(index);
   }

   public final void handleEvent(ViewState state) {
      // An exception from any child ends the loop silently, so later children miss this event.
      try {
         for(int i = 0; i < this.children.size(); ++i) {
            LayoutNode child = (LayoutNode)this.children.elementAt(i);
            if(child.isVisible()) {
               child.handleEvent(state);
            }
         }

      } catch (Exception e) {
         return;
      }
   }

   private Vector getDescendants() {
      Vector result = new Vector();
      collectDescendants(this, result);
      return result;
   }

   /**
    * Returns the width of the box spanning all descendant sprites. Each left edge is the absolute
    * X shifted right by 8, minus the anchor offset. For example, one sprite at left 8 with width
    * 20 and one at left 30 with width 10 give 40 - 8 = 32. With no sprites, min and max keep their
    * start values and the result is 0.
    */
   public int getNodeWidth() {
      int min = Integer.MAX_VALUE;
      int max = Integer.MIN_VALUE;
      Vector nodes = this.getDescendants();
      int count = nodes.size();

      for(int i = 0; i < count; ++i) {
         LayoutNode node = (LayoutNode)nodes.elementAt(i);
         if(node instanceof Sprite) {
            Sprite sprite = (Sprite)node;
            int left = (sprite.getAbsoluteX() >> 8) - sprite.anchorOffsetX();
            int width = sprite.getNodeWidth();
            if(left < min) {
               min = left;
            }

            if(left + width > max) {
               max = left + width;
            }
         }
      }

      if(max > min) {
         return max - min;
      } else {
         return 0;
      }
   }

   /**
    * Same bounding-box rule as getNodeWidth, applied to Y positions and heights.
    */
   public int getNodeHeight() {
      int min = Integer.MAX_VALUE;
      int max = Integer.MIN_VALUE;
      Vector nodes = this.getDescendants();
      int count = nodes.size();

      for(int i = 0; i < count; ++i) {
         LayoutNode node = (LayoutNode)nodes.elementAt(i);
         if(node instanceof Sprite) {
            Sprite sprite = (Sprite)node;
            int top = (sprite.getAbsoluteY() >> 8) - sprite.anchorOffsetY();
            int height = sprite.getNodeHeight();
            if(top < min) {
               min = top;
            }

            if(top + height > max) {
               max = top + height;
            }
         }
      }

      if(max > min) {
         return max - min;
      } else {
         return 0;
      }
   }

   public void paint(Graphics g) {
      synchronized(this) {
         // Save clip info
         int savedX = 0, savedY = 0, savedW = 0, savedH = 0;
         if(this.clipping) {
            savedX = g.getClipX();
            savedY = g.getClipY();
            savedW = g.getClipWidth();
            savedH = g.getClipHeight();
            // clipRect intersects with the current clip, so the group never draws outside the clip
            // it was given. The saved clip is restored after the children are painted.
            g.clipRect(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
         }

         // Draw children
         if(this.sortedChildren == null) {
            this.sortedChildren = new LayoutNode[this.children.size()];
            this.children.copyInto(this.sortedChildren);
         }

         // The array is sorted on every paint rather than once, so Z changes made since the array
         // was built are picked up.
         sortByDepth(this.sortedChildren);
         int length = this.sortedChildren.length;

         for(int i = 0; i < length; ++i) {
            LayoutNode child = this.sortedChildren[i];
            if(child.isVisible()) {
               child.paint(g);
            }
         }

         // Restore clip
         if(this.clipping) {
            g.setClip(savedX, savedY, savedW, savedH);
         }
      }
   }

   private static void collectDescendants(Group group, Vector out) {
      for(int i = 0; i < group.children.size(); ++i) {
         LayoutNode child = group.getChild(i);
         out.addElement(child);
         if(child instanceof Group) {
            collectDescendants((Group)child, out);
         }
      }

   }

   /**
    * Stable insertion sort by absolute Z. The strict > leaves nodes of equal depth in their
    * existing order, so among equals the one added later paints later.
    */
   static void sortByDepth(LayoutNode[] nodes) {
      int length = nodes.length;

      for(int i = 1; i < length; ++i) {
         LayoutNode node = nodes[i];
         int depth = node.getAbsoluteZ();

         int j;
         for(j = i - 1; j >= 0 && nodes[j].getAbsoluteZ() > depth; --j) {
            nodes[j + 1] = nodes[j];
         }

         nodes[j + 1] = node;
      }

   }

   /**
    * Marks the owner dirty before turning clipping on with the new rectangle; setBounds goes
    * through this same path.
    */
   public final synchronized void setClip(int x, int y, int width, int height) {
      owner.markDirty();
      this.clipX = x;
      this.clipY = y;
      this.clipWidth = width;
      this.clipHeight = height;
      this.clipping = true;
   }

   public final void setBounds(int x, int y, int width, int height) {
      this.setClip(x, y, width, height);
   }

   public final synchronized void clearClip() {
      owner.markDirty();
      this.clipping = false;
   }

   /**
    * Passes the layout change to every child, visible or not.
    */
   public void onLayoutChanged() {
      super.onLayoutChanged();
      for(int i = 0; i < children.size(); i++) {
         ((LayoutNode)children.elementAt(i)).onLayoutChanged();
      }
   }
}
