/*
 * A thread-safe counter that is inactive at -1. update activates it at 0 when the key state is
 * empty and resets it when the key state is not empty. add counts only while active.
 */
package unnamed;

public final class ProgressCounter {
   private long remaining;

   public ProgressCounter() {
      this.reset();
   }

   public final synchronized boolean isActive() {
      return this.remaining > -1L;
   }

   public final synchronized long getRemaining() {
      return this.remaining;
   }

   public final synchronized void reset() {
      this.remaining = -1L;
   }

   public final synchronized void update(KeyState state) {
      if (!state.isEmpty() && this.remaining > -1L) {
         this.reset();
      } else if (state.isEmpty() && this.remaining == -1L) {
         this.remaining = 0L;
      }

   }

   public final synchronized void add(long amount) {
      // From 0, add(5) gives 5. Zero or negative amounts are ignored.
      if (this.remaining > -1L && amount > 0L) {
         this.remaining += amount;
      }

   }
}
