/*
 * A tween step that animates a widget's height. Each execute sets the owner to its current width
 * and the tweened value in indices[0], then lays out the content again. When the tween finishes,
 * mode 1 moves the owner to state 2 and mode 3 to state 0.
 */
package unnamed;

final class ModeSwitchTask extends Tween {
   private final BaseWidget owner;
   private final Scrollable content;

   ModeSwitchTask(BaseWidget owner, Scrollable content, Viewport viewport, int from, int to) {
      super(viewport, 50, from, to, 0);
      this.owner = owner;
      this.content = content;
   }

   public final void execute() {
      this.owner.setSize(this.owner.getNodeWidth(), this.indices[0]);
      Scrollable content;
      if ((content = this.content) != null) {
         content.layout();
      }

   }

   public final void onFinish() {
      if (this.owner.mode == 1) {
         this.owner.setState(2);
      } else if (this.owner.mode == 3) {
         this.owner.setState(0);
      }

   }
}
