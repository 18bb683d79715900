package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class SelectableList extends Group implements SelectionListener {
    /**
     * Kept in insertion order; each item's index is its id, unique within the list because addItem
     * rejects duplicates.
     */
    protected Vector items = new Vector(); // elements of type IconLabel
    Vector listeners = new Vector(); // elements of type ListStateListener

    private boolean pending = false;
    /**
     * Id of the current selected item
     *
     * To find correct item, use {@link #indexOfId} to find the index of the
     * item with {@link #selectedId} value
     */
    protected int selectedId = -1;

    private boolean repaintNeeded = true;

    /**
     * Set to true when there is an item selected and its action item starts
     * showing transitions
     *
     * Set to false when transition to the item finishes (handled by callback)
     */
    private boolean transitioning;

    /**
     * Set to true when there is an item selected that is busy and in process of
     * leaving
     *
     * Set to false when the old item finishes (handled by callback)
     */
    private boolean busy;

    /**
     * Color Modes
     *
     * @see Fonts
     */
    protected TextFont primaryMode = Fonts.text;
    private TextFont secondaryMode = Fonts.title;

    protected TaskScheduler scheduler;

    boolean animating;
    int animationProgress;

    /** Set to true to receive focus */
    boolean active;

    /** Refresh task scheduled */
    private PeriodicTask refreshTask;

    public SelectableList(Viewport owner, Panel scroller) {
        super(owner);
        scheduler = scroller.getScroller();
        transitioning = false;
        busy = false;
        animating = false;
        animationProgress = 0;
        active = false;
        refreshTask = null;
        setPosition(owner.minX << 8, owner.minY << 8);
    }

    public abstract int getNodeHeight();

    /**
     * <p>
     * Subclassed layout initialization should call this method
     *
     * This method call is triggered automatically at the end of
     * {@link #paint(Graphics)} when {@link #repaintNeeded} is true.
     * </p>
     *
     * <p>
     * <b>Implementation:</b> the method should layout all child items
     * </p>
     */
    protected abstract void layoutItems();

    /**
     * Notify draw routine to update showing animations
     *
     * @param fromIndex the origin position
     * @param toIndex the destination position, always different from origin
     * @see animationProgress
     * @see interpolate
     */
    protected abstract void onSelectionMoved(int fromIndex, int toIndex);

    /**
     * Implementation should prepare for reset/full-repaint.
     */
    protected abstract void onReset();

    /** Interpolates between start and finish by the animation progress */
    protected final int interpolate(int start, int finish) {
        if (animating) {
            // animationProgress runs from 0 to 10000; from 0 to 200 at 2500 gives 50. When not
            // animating the finish value is returned.
            return start + animationProgress * (finish - start) / 10000;
        } else {
            return finish;
        }
    }

    //
    // Item Manipulation
    //

    /** @return -1 if not found */
    private int indexOfId(int id) {
        for (int i = 0; i < items.size(); i++) {
            if (((IconLabel) items.elementAt(i)).index == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Helper method to find the item with given index, used internally by the
     * methods of this class.
     *
     * @param id the index (NOT the position) of the item to be found.
     * @return null if no such item or the item found.
     */
    private IconLabel findItem(int id) {
        int ind;
        return ((ind = indexOfId(id)) < 0) ? null : ((IconLabel) items.elementAt(ind));
    }

    //
    // Adding/Removing Items
    //

    /** Add String item with icon */
    public final boolean addItem(String name, Image icon, int index, TabPage action) {
        IconLabel item;
        // New items always go to the end of the list.
        int pos = items.size();

        // Negative ids are refused because -1 marks "no selection".
        if (index < 0) {
            return false;
        }

        if (pos < 0 || pos > items.size()) {
            return false;
        }

        if (indexOfId(index) >= 0) {
            return false;
        }

        item = new IconLabel(this, owner, name, icon, index, action);

        items.insertElementAt(item, pos);
        if (item.iconItem != null) {
            addChild(item.iconItem);
        }
        if (item.textItem != null) {
            addChild(item.textItem);
        }

        // Set selected
        if (selectedId < 0 && item.enabled) {
            selectId(index, true, false);
        }

        updateModes();
        requestRepaint();
        return true;
    }

    /**
     * this method will release all resources allocated for the items.
     *
     * @param listListeners not used
     *
     * @see #addItem addItem
     */
    public final void removeAll(boolean listListeners) {
        IconLabel si;
        TabPage action;

        //release selected item.
        if (selectedId >= 0) {
            si = findItem(selectedId);

            if (si != null && (action = si.action) != null) {
                // busy stays set until onDataChanged reports the old action has finished leaving.
                busy = true;
                action.setEnabled(false);
                action.removeListener(0, this);
            }

            // Selection is cleared before the items are released.
            selectedId = -1;
            requestRepaint();
        }

        //release all items.
        for (int i = 0; i < items.size(); i++) {
            IconLabel item = (IconLabel) items.elementAt(i);
            if (item.iconItem != null) {
                removeChild(item.iconItem, true);
            }
            if (item.textItem != null) {
                removeChild(item.textItem, true);
            }
            if (item.action != null) {
                // Actions are disposed along with their items.
                item.action.dispose();
            }
            item.action = null;
        }

        items.removeAllElements();
        updateModes(); // All items removed
        requestRepaint();
    }

    public final boolean setSelectAction(int itemIndex, TabPage itemAction) {
        IconLabel item = findItem(itemIndex);
        boolean enabled = false;

        if (item == null) {
            return false;
        }

        // When the selected item gets a new action, the old one is disabled and detached, and the
        // new one is enabled only if the old one was editable.
        if (selectedId == itemIndex) {
            if (item.action != null) {
                enabled = item.action.isEditable();
                item.action.setEnabled(false);
                item.action.removeListener(0, null);
            }

            if (isVisible() && itemAction != null) {
                notifyStateChanged(itemAction.isEmpty());

                // Transition on
                itemAction.addListener(0, this);
                if (enabled) {
                    itemAction.setEnabled(true);
                }
                scheduleRefresh();
            }
        }

        // The action is stored even for an unselected item; it is attached when that item is
        // selected.
        item.action = itemAction;
        return true;
    }

    private void notifyStateChanged(boolean empty) {
        // Informs action item is entering empty/non-empty state
        for (int i = 0; i < listeners.size(); i++) {
            ((ListStateListener) listeners.elementAt(i)).onActionEmptyChanged(empty);
        }
    }

    /**
     * PERFORMANCE: depends on number of chars and fonts.
     */
    private void updateModes() {
        final TextFont primary = primaryMode;

        primaryMode = Fonts.text;
        secondaryMode = Fonts.title;

        IconLabel item;
        for (int i = 0; i < items.size(); i++) {
            item = (IconLabel) items.elementAt(i);
            if (!primaryMode.containsText(item.text) || !secondaryMode.containsText(item.text)) {
                primaryMode = Fonts.text;
                secondaryMode = Fonts.title;
                break;
            }
        }

        // Repaints only when the primary font differs from the one before the call.
        if (primaryMode != primary) {
            requestRepaint();
        }
    }

    /**
     * This method will return the count of items in the list.
     *
     * @return count of items in the list
     * @see #getActionAt getActionAt
     * @see #getIdAt getIdAt
     */
    public final int getItemCount() {
        return items.size();
    }

    //
    // Accessors
    //

    /**
     * This method will return the id of an <code>item</code> that was added at
     * index <code>i</code> to the group.
     *
     * @param i index of an <code>item</code> whose id is to be extracted
     * @return id of an <code>item</code> with the index value <code>i</code>, -1
     * if the <code>i</code> value is out of valid index range.
     * @see #addItem addItem
     * @see #getActionAt getActionAt
     * @see #getItemCount getItemCount
     */
    public final int getIdAt(int i) {
        return (i >= 0 && i < items.size()) ? ((IconLabel) items.elementAt(i)).index : -1;
    }

    /** selects the item with given index. sets animation but do not fire events */
    public final boolean selectId(int id, boolean initialSelection, boolean userSelection) {
        IconLabel selected;
        int oldPosition;
        int newPosition;

        // Optimization
        if (selectedId == id) {
            return true;
        }

        if ((newPosition = indexOfId(id)) < 0) {
            return false;
        }

        selected = (IconLabel) items.elementAt(newPosition);

        // Setup Animation
        if (selectedId >= 0) {
            if (!initialSelection) {
                animating = true;
                animationProgress = 0;
            }

            int transition;
            oldPosition = indexOfId(selectedId);

            // 0 for an initial selection, 1 when moving to the same or an earlier position, 2 when
            // moving later.
            transition = initialSelection ? 0 : (oldPosition >= newPosition ? 1 : 2);

            // Fade out (old item)
            final IconLabel oldItem;
            TabPage oldAction;
            if (oldPosition >= 0) {
                oldItem = (IconLabel) items.elementAt(oldPosition);
                if ((oldAction = oldItem.action) != null) {
                    // busy stays set until onDataChanged.
                    busy = true;
                    oldAction.setEnabled(false);
                    // Activate transitions
                    oldAction.removeListener(transition, this);
                }
            }

            // Fade in (new item)
            if (isVisible() && selected.action != null) {
                // transitioning stays set until onItemAdded.
                transitioning = true;
                // Activate transition for selection
                if (transition != 0) {
                    selected.action.setVisible(false);
                }
                selected.action.addListener(transition, this);
            }

            // Animate items
            if (!initialSelection) {
                onSelectionMoved(oldPosition, newPosition);
                // Repaint the list
                scheduler.schedule(new ScrollTask(this, owner), null);
            }
        } else if (isVisible() && selected.action != null) {
            transitioning = true;
            selected.action.addListener(0, this);
        }

        selectedId = id;
        requestRepaint();

        if (userSelection) {
            // walks the listeners without notifying them
            for (int i = 0; i < listeners.size(); i++) {
                listeners.elementAt(i);
            }
        }

        // Listeners learn whether the new action is empty; an item without an action counts as
        // non-empty.
        notifyStateChanged(selected.action != null && selected.action.isEmpty());
        return true;
    }

    /** gets the id of current selected item */
    public final int getSelectedId() {
        return selectedId;
    }

    /** returns the action item at the given index or null if none defined */
    public final Page getActionAt(int index) {
        IconLabel item;
        if ((item = findItem(index)) == null) {
            return null;
        }
        return (Page) item.action;
    }

    /** Returns true while a transition or animation is running */
    final boolean isInTransition() {
        return transitioning || busy || animating;
    }

    public final boolean isBusy() {
        return isInTransition();
    }

    /** Keeps the list as it is while its items are built again */
    public void setLocked(boolean locked) {
    }

    //
    // Input Handling
    //

    /** @see #activateSelected */
    public final void handleKey(KeyState keyState) {

        // Check Transition
        if (isInTransition()) {
            // Keys are ignored while any transition or animation runs.
            return;
        }

        IconLabel item;
        // The selected item's action gets the key first; navigation happens only if it declines.
        if ((selectedId >= 0) && (item = findItem(selectedId)) != null && item.action != null && item.action.handleKey(keyState)) {
            return;
        }

        int i = 0;
        int start, end, step;
        int index;

        // isActive(2) searches forward from the next position, isActive(1) backward from the
        // previous one.
        if (keyState.isActive(2)) {

            if (selectedId < 0 || (i = indexOfId(selectedId)) < 0) {
                return;
            }
            i++;
            start = i;
            end = items.size();
            step = +1;
        } else if (keyState.isActive(1)) {

            if (selectedId < 0 || (i = indexOfId(selectedId)) < 0) {
                return;
            }
            i--;
            start = i;
            end = -1;
            step = -1;
        } else {
            return;
        }

        // find the next enabled item in the chosen direction
        for (index = -1, i = start; i != end; i += step) {
            item = (IconLabel) items.elementAt(i);
            if (item.enabled) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            selectId(((IconLabel) items.elementAt(index)).index, false, true);
        }
    }

    //
    // Painting
    //

    /**
     * Layout will be computed right before the current frame is rendered
     *
     * @see #layoutItems()
     */
    protected final void requestRepaint() {
        repaintNeeded = true;
        owner.markDirty();
    }

    public final void paint(Graphics g) {
        super.paint(g);

        if (repaintNeeded) {
            // The layout must be loaded before the current frame is drawn, so
            // initialization should be placed here (using the flag)
            repaintNeeded = false;
            layoutItems();

        }
    }

    //
    // EdittextListener, TabPage Listener
    //

    /** Alert on operation completion */
    public final void onItemAdded(TabPage textField) {
        // Selection Transition
        transitioning = false;
        scheduleRefresh();

        // The field is enabled only when no page change is pending.
        if (!PageController.getInstance().hasPendingPage()) {
            // Start editing items right away
            textField.setEnabled(true);
        }

    }

    /** Alert on removal completion */
    public final void onDataChanged() {
        // Selection transition (fade) completed
        busy = false;
        scheduleRefresh();
    }

    public final void onItemUpdated(TabPage textField, boolean emptyAction) {
        IconLabel item;
        // Only the selected item's action can change the reported empty state.
        if ((item = findItem(selectedId)) != null && item.action == textField) {
            notifyStateChanged(emptyAction);
        }
    }

    /**
     * Activates the action of the selected item if it is an AppScreen.
     */
    public final void activateSelected() {
        IconLabel si;

        if (selectedId >= 0 && (si = findItem(selectedId)) != null && si.action != null && si.action instanceof AppScreen) {
            ((AppScreen) si.action).postStatus();
        }
    }

    public final void startSelected() {
        // Activate Listener (add)
        TabPage item;
        if (selectedId >= 0 && (item = getActionAt(selectedId)) != null) {
            item.addListener(0, this);
        }
    }

    public final void stopSelected() {
        // Activate Listener (remove)
        TabPage item;
        if (selectedId >= 0 && (item = getActionAt(selectedId)) != null) {
            item.removeListener(0, this);
        }
    }

    /**
     * Schedules a refresh event after the current transitions finish to adjust
     * focus if necessary.
     */
    void scheduleRefresh() {
        // Only one refresh task is tracked: a previous one is marked and its reference dropped
        // before a new one is scheduled.
        if (active && !isInTransition()) {
            // Discard previous task
            if (refreshTask != null) {
                refreshTask.visible = true;
                refreshTask.enabled = true;
                refreshTask = null;
            }

            refreshTask = new ReactivateTask(this, owner);
            scheduler.schedule(refreshTask, null);
        }
    }

    /**
     * Sets the active state; the focus state of the current selected item is
     * set accordingly
     *
     * @param b New active state
     */
    public void setActive(boolean b) {
        active = b;
        IconLabel item;
        if (selectedId >= 0 && (item = findItem(selectedId)) != null && item.action != null) {
            // The selected action is shown only while the list is active and no transition runs.
            item.action.setVisible(b && !isInTransition());
        }
    }

    public final void setSelectable(boolean b) {
        setActive(b);
    }

    public final void release(boolean listListeners) {
        removeAll(listListeners);
    }

}
