/*
 * Tracks key input as bitmasks: digit, star, pound, soft and special key codes map to bits 9 to
 * 30, and Canvas game actions to bits 0 to 8. Key events go through setActiveFlags and
 * markReleased, and queries such as isActive and hasPressed read the masks. tick applies deferred
 * releases, clears the per-step pressed and released bits, and counts auto-repeats of the most
 * recently pressed key. Repeat timing comes from setRepeatTiming, and repeatMask limits which bits
 * may repeat.
 */
package unnamed;

public final class KeyState {
    /**
     * Bits currently held down, cleared only when tick applies releasedFlags.
     */
    private int heldFlags;
    private int pressedFlags;
    /**
     * Releases collect here until the next tick, so a key pressed and released within one step
     * still reads as pressed.
     */
    private int releasedFlags;
    /**
     * Bits hidden from every query; tick resets this to zero.
     */
    private int suppressedFlags;
    /**
     * Set by the latest setActiveFlags call, which replaces rather than adds, so only the newest
     * key can auto-repeat.
     */
    private int activeFlags;
    private int repeatMask;
    /**
     * When false, setActiveFlags ignores a left or right press while up or down is held, and the
     * reverse.
     */
    private boolean allowDpad = true;
    /**
     * Repeats counted by the last tick, at most MAX_REPEATS; any value above zero makes isActive
     * report the active key again.
     */
    private int repeatCount;
    private KeyMapper actionMapper;

    /**
     * Negative device key codes that keyCodeToFlag maps to bits 21 to 30 in declaration order.
     */
    private static int softKeyLeft = -6;
    private static int keyCodeHelp = -20;
    private static int softKeyRight = -7;
    private static int keyCodeBack = -8;
    private static int keyCodeCall = -11;
    private static int keyCodeSpecialA = -43;
    private static int keyCodeSpecialB = -44;
    private static int keyCodeSpecialC = -36;
    private static int keyCodeSpecialD = -37;
    private static int keyCodeSpecialE = -10;

    private int repeatDelay;
    private int repeatInterval;
    /**
     * setRepeatTiming always sets this to -1, so currentRepeatValue drops by one per repeat but
     * never below minRepeatValue; the spacing between repeats uses repeatInterval instead.
     */
    private int repeatStep;
    private int minRepeatValue;
    private int currentRepeatValue;
    private long nextRepeatTime;

    private static final int MAX_REPEATS = 20;

    /**
     * Every bit may repeat except fire (bit 4) and the keys mapped to bits 21, 22, 23, 25 and 30.
     */
    public KeyState() {
        repeatMask = -1;
        repeatMask &= ~(1 << 4);
        repeatMask &= ~(1 << 21);
        repeatMask &= ~(1 << 22);
        repeatMask &= ~(1 << 23);
        repeatMask &= ~(1 << 25);
        repeatMask &= ~(1 << 30);
    }

    public final void tick() {
        // Releases from the last step take effect before the per-step masks are cleared.
        heldFlags &= ~releasedFlags;
        activeFlags &= ~releasedFlags;
        suppressedFlags = 0;
        releasedFlags = 0;
        pressedFlags = 0;
        repeatCount = 0;

        // Nothing repeats when no interval is set or the active key is outside repeatMask.
        if (repeatInterval <= 0 || (activeFlags & repeatMask) == 0 || (activeFlags & suppressedFlags) != 0) {
            return;
        }

        long now = System.currentTimeMillis();
        // Catches up on missed repeats: interval 100, nextRepeatTime 1000 and now 1250 give three
        // repeats and a next time of 1300. The cap bounds this after a long stall.
        while (now >= nextRepeatTime && repeatCount < MAX_REPEATS) {
            repeatCount++;
            nextRepeatTime += repeatInterval;
            currentRepeatValue += repeatStep;
            currentRepeatValue = Math.max(currentRepeatValue, minRepeatValue);
        }

        // If the cap stopped the loop, the schedule jumps to now, so the backlog is dropped rather
        // than replayed on later ticks.
        if (nextRepeatTime < now) {
            nextRepeatTime = now;
        }
    }

    /**
     * True for a bit pressed since the last tick, or for the active key while the last tick
     * counted repeats, unless any bit of the mask is suppressed.
     */
    public final boolean isActive(int mask) {
        if ((pressedFlags & mask) != 0 || ((mask & activeFlags) != 0 && repeatCount > 0)) {
            return (suppressedFlags & mask) == 0;
        }
        return false;
    }

    public final boolean isPressed(int mask) {
        return isActive(mask);
    }

    public final boolean isDown(int mask) {
        return hasPressed(mask);
    }

    public final void release(int mask) {
        addReleased(mask);
    }

    public final void consume() {
        tick();
    }

    public final void addListener(KeyMapper mapper) {
        setActionMapper(mapper);
    }

    public final int getRepeatCount() {
        return repeatCount;
    }

    /**
     * Reads held bits, which stay set from press until a tick applies the release, not only bits
     * pressed this step.
     */
    public final boolean hasPressed(int mask) {
        return (heldFlags & ~suppressedFlags & mask) != 0;
    }

    public final boolean isEmpty() {
        return ((heldFlags & ~suppressedFlags) == 0) && getActiveFlags() == 0;
    }

    public final void press(int mask) {
        heldFlags |= mask;
        pressedFlags |= mask;
    }

    public final void addReleased(int mask) {
        releasedFlags |= mask;
    }

    /**
     * Marks every bit released, so the next tick clears all held and active bits.
     */
    public final void releaseAll() {
        releasedFlags = -1;
    }

    public final int getActiveFlags() {
        return activeFlags & ~suppressedFlags;
    }

    public final void setActionMapper(KeyMapper mapper) {
        actionMapper = mapper;
    }

    /**
     * A zero interval disables repeating in tick.
     */
    public final void reset() {
        setRepeatTiming(0, 0, 0);
    }

    public final void setRepeatTiming(int delay, int interval, int minValue) {
        repeatDelay = delay;
        repeatInterval = interval;
        repeatStep = -1;
        minRepeatValue = minValue;
        currentRepeatValue = interval;
    }

    public final boolean hasNoRepeat() {
        return repeatDelay <= 0 && repeatInterval <= 0;
    }

    /**
     * With useKeyCode, the direct key-code mapping wins and the game action is only a fallback;
     * otherwise keyCode is already a flag mask.
     */
    public final void setActiveFlags(int keyCode, boolean useKeyCode) {
        int finalFlags;
        if (useKeyCode) {
            int flags = keyCodeToFlag(keyCode);
            int actionFlags = gameActionToFlag(keyCode, actionMapper);
            if (flags == 0) {
                flags = actionFlags;
            }
            finalFlags = flags;
        } else {
            finalFlags = keyCode;
        }

        if (!allowDpad) {
            if (hasPressed((1 << 2) | (1 << 3)) && (finalFlags == (1 << 0) || finalFlags == (1 << 1))) {
                return;
            }
            if (hasPressed((1 << 0) | (1 << 1)) && (finalFlags == (1 << 2) || finalFlags == (1 << 3))) {
                return;
            }
        }

        activeFlags = finalFlags;
        pressedFlags |= finalFlags;
        heldFlags |= finalFlags;

        // Only a repeatable, unsuppressed key schedules its first repeat: a delay of 400 pressed
        // at time 5000 repeats at the first tick at or after 5400. A zero delay leaves the old
        // schedule.
        int delay = (finalFlags & repeatMask) != 0 && (finalFlags & suppressedFlags) == 0
                ? repeatDelay : 0;
        if (delay != 0) {
            nextRepeatTime = System.currentTimeMillis() + delay;
            currentRepeatValue = repeatInterval;
        }

        // A new press restarts the count, so until the next tick isActive reports it through
        // pressedFlags only.
        repeatCount = 0;
    }

    /**
     * Uses the same mapping as setActiveFlags but only records the release for the next tick.
     */
    public final void markReleased(int keyCode, boolean useKeyCode) {
        int finalFlags;
        if (useKeyCode) {
            int flags = keyCodeToFlag(keyCode);
            int actionFlags = gameActionToFlag(keyCode, actionMapper);
            if (flags == 0) {
                flags = actionFlags;
            }
            finalFlags = flags;
        } else {
            finalFlags = keyCode;
        }

        releasedFlags |= finalFlags;
    }

    /**
     * Character codes for '0' to '9' map to bits 9 to 18, '#' to bit 19 and '*' to bit 20. Other
     * codes fall through to the soft-key checks and finally 0.
     */
    private static int keyCodeToFlag(int keyCode) {
        switch (keyCode) {
            case 42: return 1 << 20;
            case 35: return 1 << 19;
            case 57: return 1 << 18;
            case 56: return 1 << 17;
            case 55: return 1 << 16;
            case 54: return 1 << 15;
            case 53: return 1 << 14;
            case 52: return 1 << 13;
            case 51: return 1 << 12;
            case 50: return 1 << 11;
            case 49: return 1 << 10;
            case 48: return 1 << 9;
            default: break;
        }

        if (keyCode == softKeyLeft) return 1 << 21;
        if (keyCode == keyCodeHelp) return 1 << 22;
        if (keyCode == softKeyRight) return 1 << 23;
        if (keyCode == keyCodeBack) return 1 << 24;
        if (keyCode == keyCodeCall) return 1 << 25;
        if (keyCode == keyCodeSpecialA) return 1 << 26;
        if (keyCode == keyCodeSpecialB) return 1 << 27;
        if (keyCode == keyCodeSpecialC) return 1 << 28;
        if (keyCode == keyCodeSpecialD) return 1 << 29;
        if (keyCode == keyCodeSpecialE) return 1 << 30;
        return 0;
    }

    // Maps the Canvas game action of a key code to a flag bit.
    private static int gameActionToFlag(int gameAction, KeyMapper mapper) {
        if (mapper != null) {
            switch (mapper.getGameAction(gameAction)) {
                // UP, LEFT, RIGHT and DOWN give bits 2, 0, 1 and 3, and FIRE and GAME_A to GAME_D
                // give bits 4 to 8. With no mapper or any other action the result is 0.
                case 1:  return 1 << 2;
                case 2:  return 1 << 0;
                case 5:  return 1 << 1;
                case 6:  return 1 << 3;
                case 8:  return 1 << 4;
                case 9:  return 1 << 5;
                case 10: return 1 << 6;
                case 11: return 1 << 7;
                case 12: return 1 << 8;
                default: return 0;
            }
        }
        return 0;
    }

    // Copies this state into the given instance.
    public final synchronized void copyFrom(KeyState target) {
        // Only the per-step masks, the repeat count and the mapper are copied; repeatMask,
        // allowDpad and the repeat timing stay as they are in target, and only this object is
        // locked.
        target.heldFlags = heldFlags;
        target.pressedFlags = pressedFlags;
        target.releasedFlags = releasedFlags;
        target.suppressedFlags = suppressedFlags;
        target.activeFlags = activeFlags;
        target.repeatCount = repeatCount;
        target.actionMapper = actionMapper;
    }
}
