/*
 * Abstract base for panels that register in the owner's panelLists, where byLayer and byPosition
 * keep them ordered by their layer and position values. open marks the panel active, inserts it
 * into both lists under the lists' lock, and passes scrollBar to handleEvent. It then raises
 * owner.lockDepth around execute and releases the owner in finally. detach reverses the
 * registration and calls onClose. onLayoutChanged advances the scroller and eases scrollBar toward
 * its target before the superclass runs.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public abstract class Panel extends PaintableList {
    private boolean active;
    private int layer;
    private int position;
    private TaskScheduler scroller;
    private int scrollState = 2;
    private boolean inputEnabled = true;

    static {
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_LARGE);
    }
    
    public Panel(Viewport owner) {
        super(owner);
    }
    
    public abstract void onEvent(KeyState ks);
    
    public abstract void execute();
    
    public void onClose() {
    }
    
    private Panel openWith(String param) {
        active = true;
        synchronized (owner.panelLists.lock) {
            setLayer(layer);
            setPosition(position);
        }
        
        handleEvent(scrollBar);
        
        // lockDepth is raised under owner.lock before execute, and releaseLock runs in finally, so
        // the count is given back even when execute throws. Any Throwable from execute is
        // discarded, and open still returns the panel.
        synchronized (owner.lock) {
            owner.lockDepth++;
        }
        
        try {
            execute();
        } catch (Throwable t) {
        } finally {
            owner.releaseLock();
        }
        
        return this;
    }

    public final Panel open() {
        return openWith(null);
    }
    
    public final Panel getAllChildren() {
        return open();
    }

    /**
     * Clears active and runs onClose before removing the panel from both lists; removeElement does
     * nothing if the panel was never added.
     */
    public final void detach() {
        active = false;
        onClose();
        ListSnapshots panels = owner.panelLists;
        synchronized (panels.lock) {
            panels.byPosition.removeElement(this);
            panels.byLayer.removeElement(this);
        }
    }
    
    public void dispose() {
        destroy();
    }

    // Takes the panel off the screen for good
    public void destroy() {
        detach();
    }

    public final boolean isActive() {
        return active;
    }
    
    public boolean isInputEnabled() {
        return inputEnabled;
    }
    
    public void setInputEnabled(boolean visible) {
        inputEnabled = visible;
    }
    
    public void onLayoutChanged() {
        TaskScheduler scroller = getScroller();
        scroller.tick(scroller.clock.getTimeMillis());
        
        // While scrollState is nonzero (it starts at 2), the view eases in two stages. First
        // stageX/stageY move toward targetX/targetY, then x/y move toward the stage, each by
        // (delta * easing) >> 6 per 20 ms step.
        if (scrollState != 0) {
            ViewState view = scrollBar;
            long now = view.clock.getTimeMillis();
            // Ease in fixed 20 ms steps up to the current frame time
            long frameTime = now - now % 20L;
            long elapsed = frameTime - view.lastTick;
            if (view.stageEasing >= 64) {
                view.stageX = view.targetX;
                view.stageY = view.targetY;
            } else if (view.stageEasing > 0 && view.lastTick > 0L && elapsed > 0L && elapsed < 20000L) {
                for (long t = view.lastTick + 20L; t <= frameTime; t += 20L) {
                    long delta = view.targetX - view.stageX;
                    long step = delta * view.stageEasing >> 6;
                    if (step == 0L || Math.abs(step) >= Math.abs(delta)) {
                        view.stageX = view.targetX;
                        break;
                    }
                    view.stageX += (int) step;
                }
                for (long t = view.lastTick + 20L; t <= frameTime; t += 20L) {
                    long delta = view.targetY - view.stageY;
                    long step = delta * view.stageEasing >> 6;
                    if (step == 0L || Math.abs(step) >= Math.abs(delta)) {
                        view.stageY = view.targetY;
                        break;
                    }
                    view.stageY += (int) step;
                }
            }
            // Keep the intermediate position inside the bounds
            if (view.stageX < view.minX) {
                view.stageX = view.minX;
                view.targetX = view.minX;
            } else if (view.stageX > view.maxX) {
                view.stageX = view.maxX;
                view.targetX = view.maxX;
            }
            if (view.stageY < view.minY) {
                view.stageY = view.minY;
                view.targetY = view.minY;
            } else if (view.stageY > view.maxY) {
                view.stageY = view.maxY;
                view.targetY = view.maxY;
            }
            if (view.easing >= 64) {
                view.x = view.stageX;
                view.y = view.stageY;
            } else if (view.easing > 0 && view.lastTick > 0L && elapsed > 0L && elapsed < 20000L) {
                for (long t = view.lastTick + 20L; t <= frameTime; t += 20L) {
                    long delta = view.stageX - view.x;
                    long step = delta * view.easing >> 6;
                    if (step == 0L || Math.abs(step) >= Math.abs(delta)) {
                        view.x = view.stageX;
                        break;
                    }
                    view.x += (int) step;
                }
                for (long t = view.lastTick + 20L; t <= frameTime; t += 20L) {
                    long delta = view.stageY - view.y;
                    long step = delta * view.easing >> 6;
                    if (step == 0L || Math.abs(step) >= Math.abs(delta)) {
                        view.y = view.stageY;
                        break;
                    }
                    view.y += (int) step;
                }
            }
            view.lastTick = frameTime;
        }
        
        super.onLayoutChanged();
    }
    
    /**
     * Created on first use and kept for the panel's lifetime.
     */
    public final TaskScheduler getScroller() {
        if (scroller == null) {
            scroller = new TaskScheduler(owner);
        }
        return scroller;
    }
    
    /**
     * Uses one value for both the layer and the position.
     */
    public final void reposition(int pos) {
        setLayer(pos);
        setPosition(pos);
    }
    
    public final int getLayer() {
        return layer;
    }

    /**
     * Re-inserts the panel after every entry whose layer is less than or equal to value, so equal
     * layers keep the order they were set in. For example, layers 1, 3, 3, 5 and value 3 put the
     * panel at index 3, just before 5. Removing it first keeps it from appearing twice.
     */
    public void setLayer(int value) {
        layer = value;
        ListSnapshots panels = owner.panelLists;
        synchronized (panels.lock) {
            panels.byLayer.removeElement(this);
            int i = 0;
            while (i < panels.byLayer.size() && value >= ((Panel) panels.byLayer.elementAt(i)).layer) {
                i++;
            }
            panels.byLayer.insertElementAt(this, i);
        }
    }

    /**
     * Same ordered re-insertion as setLayer, applied to byPosition by position.
     */
    public final void setPosition(int pos) {
        position = pos;
        ListSnapshots panels = owner.panelLists;
        synchronized (panels.lock) {
            panels.byPosition.removeElement(this);
            int i = 0;
            while (i < panels.byPosition.size() && pos >= ((Panel) panels.byPosition.elementAt(i)).position) {
                i++;
            }
            panels.byPosition.insertElementAt(this, i);
        }
    }
}
