package unnamed;

final class ModeSwitchTask extends Tween {
   private final BaseWidget owner;

   ModeSwitchTask(BaseWidget owner, Viewport viewport, int from, int to) {
      super(viewport, 50, from, to, 0);
      this.owner = owner;
   }

   public final void execute() {
      this.owner.onSizeChanged(this.owner.getPosition(), this.indices[0]);
      Scrollable content;
      if ((content = (Scrollable)this.owner.content) != null) {
         content.layout();
      }

   }

   public final void onFinish() {
      if (this.owner.state == 1) {
         this.owner.setState(2);
      } else if (this.owner.state == 3) {
         this.owner.setState(0);
      }

   }
}
