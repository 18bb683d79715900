/*
 * Moves a PagedLoader through staged progress. After pauseMs it sets stage 1; after startMs it
 * sets stage 2 and reads the loader's current progress. Then, every stepMs, it advances the
 * position by 4 and reports it, stopping once the position is capped at 92 or stopped is set.
 * phase carries the state between loop passes.
 */
package unnamed;

final class StepAnimator implements Runnable {
    private long pauseMs;
    private long startMs;
    private long stepMs;
    private int stepSize;
    private int position;
    private int targetPosition;
    private int phase;
    /**
     * Checked at the top of each pass and after the first pause, so a stop can take effect only
     * after the current sleep.
     */
    boolean stopped;
    private final PagedLoader owner;

    public StepAnimator(PagedLoader owner, long pauseMs, long startMs, long stepMs) {
        this.owner = owner;
        this.pauseMs = pauseMs;
        this.startMs = startMs;
        this.stepMs = stepMs;
        this.stepSize = 4;
        this.targetPosition = 92;
        this.phase = 0;
        this.stopped = false;
    }

    public final void run() {
         while(!this.stopped) {
            if (this.phase == 0) {
               sleepQuietly(this.pauseMs);
               if (this.stopped) {
                  break;
               }

               this.owner.setStage(1);
               this.phase = 1;
               sleepQuietly(this.startMs);
            } else if (this.phase == 1) {
               this.owner.setStage(2);
               // The owner must also be an ApiRequest; stepping starts from its current progress
               // rather than from zero.
               this.position = ((ApiRequest)this.owner).progress;
               this.phase = 2;
               sleepQuietly(this.stepMs);
            } else if (this.phase == 2) {
               this.position += this.stepSize;
               // Example: from 90 the next step gives 94, which is clamped to 92, reported once,
               // and the thread ends.
               if (this.position > this.targetPosition) {
                  this.position = this.targetPosition;
                  this.owner.notifyProgress(this.position);
                  break;
               }

               this.owner.notifyProgress(this.position);
               sleepQuietly(this.stepMs);
            }
         }

    }

    /**
     * An interrupt only cuts this sleep short; the loop goes on with the next phase.
     */
    private static void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
         }

    }
}
