/*
 * A widget whose visual state comes from its mode, its selection, its visibility and its enabled
 * flag. refresh picks a state, and applyState acts only when that state differs from the current
 * one. State 0 is scheduled as a TimedAction on the viewport's scheduler, while other states go
 * straight to onStateChanged. Any pending task has its flags set and is dropped on each change.
 */
package unnamed;

public abstract class StatefulItem extends BaseWidget implements IntCallback {
   public boolean enabled = true;
   private int mode = -1;
   int currentState = -1;
   public boolean selected = false;
   Task activeTask = null;

   public StatefulItem(Viewport viewport, boolean initial) {
      super(viewport);
      // An initial item starts in mode 0, and any other item in mode 1.
      this.mode = initial ? 0 : 1;
   }

   public final void onChanged(int mode) {
      this.mode = mode;
      this.refresh();
   }

   public final void setActive(boolean active) {
      super.setActive(active);
      this.refresh();
   }

   public final void refresh() {
      // Mode 0, visible and disabled gives state 0. Selected in mode 0 gives 1. Selected in
      // another mode gives that mode. Anything else gives 2.
      boolean keepMode = this.mode == 0 && this.isVisible() && !this.enabled;
      if (keepMode) {
         this.applyState(this.mode);
      } else if (this.selected) {
         if (this.mode == 0) {
            this.applyState(1);
         } else {
            this.applyState(this.mode);
         }
      } else {
         this.applyState(2);
      }

   }

   private void applyState(int state) {
      if (state != this.currentState) {
         this.currentState = state;
         // The previous task's visible and enabled flags are set to true and the task is released
         // before the new state is applied.
         if (this.activeTask != null) {
            this.activeTask.visible = true;
            this.activeTask.enabled = true;
            this.activeTask = null;
         }

         if (state == 0) {
            this.activeTask = this.viewport.scheduler.schedule(new TimedAction(this, this.viewport), null);
         } else {
            this.onStateChanged(this.currentState);
         }
      }

   }

   public abstract void onStateChanged(int state);
}
