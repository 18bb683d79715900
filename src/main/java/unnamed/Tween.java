package unnamed;

/**
 * Task that moves one or more integers from start to end values over duration milliseconds after
 * an optional delay. Each onTimeout copies the current values into offsets, then writes new ones
 * into indices. The elapsed fraction is computed in Q12, shaped by the easing high nibble and
 * blended by the low nibble. Once the finish time passes, the values snap to their ends and
 * visible is set; onProgress restarts timing from a given time.
 */
public abstract class Tween extends Task {
    private int duration;
    private int easing;
    private int delay;
    private int[] startValues;
    private int[] endValues;
    private long finishTime;

    public Tween(Viewport owner, int start, int end, int duration, int type) {
        this(owner, start, end, duration, 0, type);
    }

    public Tween(
            Viewport owner, int[] start, int[] end, int duration, int type, byte unused) {
        this(owner, start, end, duration, type);
    }

    public Tween(
            Viewport owner, int start, int end, int duration, int delay, int type) {
        super(owner);
        init(new int[] {start}, new int[] {end}, duration, delay, type);
    }

    private Tween(Viewport owner, int[] start, int[] end, int duration, int type) {
        super(owner);
        init(start, end, duration, 0, type);
    }

    private void init(int[] start, int[] end, int duration, int delay, int easing) {
        this.duration = duration;
        this.startValues = start;
        this.endValues = end;
        this.easing = easing;
        this.delay = delay;
        super.indices = new int[start.length];
        super.offsets = new int[start.length];
        System.arraycopy(start, 0, super.indices, 0, start.length);
        System.arraycopy(start, 0, super.offsets, 0, start.length);
        // Timing starts from the host clock plus the delay, so a delayed tween computes a negative
        // fraction until then.
        startTime = host.getTimeMillis() + delay;
        finishTime = startTime + duration;
    }

    public final void onProgress(long time) {
        startTime = time + delay;
        finishTime = startTime + duration;
    }

    public final void onTimeout(long time) {
        if (time >= finishTime) {
            for (int i = 0; i < super.indices.length; i++) {
                super.offsets[i] = super.indices[i];

                super.indices[i] = endValues[i];
            }
            visible = true;
            return;
        }

        for (int i = 0; i < super.indices.length; i++) {
            super.offsets[i] = super.indices[i];
            // elapsed fraction in Q12 (4096 == 1.0)
            int p = (int) ((time - startTime << 12) / (finishTime - startTime));
            int easing = this.easing;
            int a = startValues[i];
            int b = endValues[i];
            int eased = p;

            // high nibble selects the easing curve
            if ((easing & 0xF0) == 16) {
                // 16 squares the fraction (ease-in), 48 raises it to the fourth power, and 32
                // eases out: p = 2048 gives (16777216 - 2048 * 2048) >> 12 = 3072, three quarters
                // of the way.
                eased = (p * p) >> 12;
            } else if ((easing & 0xF0) == 48) {
                int squared = (p * p) >> 12;
                eased = (squared * squared) >> 12;
            } else if ((easing & 0xF0) == 32) {
                int onemT = 4096 - p;
                eased = (16777216 - onemT * onemT) >> 12;
            }

            int value;
            // low nibble selects sine-weighted or linear blending
            if ((easing & 0xF) == 1) {
                // Sine.lookup is indexed with eased scaled from 0..4096 down to 0..512, and s is a
                // 16.16 weight; adding 65536 before the 17-bit shift rounds the blended value.
                long s = (65536 - Sine.lookup((eased << 9) >> 12)) >> 1;
                value = (int) ((((a * (65536L - s)) + (b * s)) << 1) + 65536L >> 17);
            } else {
                value = a + (((eased * (b - a)) >> 11) + 1 >> 1);
            }
            indices[i] = value;
        }
    }
}
