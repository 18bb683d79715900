/*
 * Wraps an ItemList in a scrollable, clipped view with a scroll bar, a selector image and, when a
 * ViewState is given, a ValueSlider that animates the scroll target. Scroll limits minScroll and
 * maxScroll are kept in fixed point with 8 fraction bits (pixels shifted left by 8) and are
 * derived from the first and last rows' view positions. Every item-changing call updates the list
 * at once but refreshes bounds, scroll bar and visibility only while lockCount is zero. lock and
 * unlock let callers batch changes so the refresh runs once at the end.
 */
package unnamed;

import com.sonyericsson.fb.FbMIDlet;

public class ScrollableList
    implements Scrollable, Paintable {

    public ScrollableList(Viewport view, ViewState viewState,
                          TaskScheduler scheduler,
                          int top) {
        // Fills the space below top down to the soft key bar, e.g. session height 320, bar 30, top
        // 40 gives 250.
        this(view, viewState, scheduler, top, computeHeight(top));
    }

    /**
     * items, model and view all hold the same ItemList, and the list reports changes back through
     * onChanged.
     */
    public ScrollableList(Viewport view, ViewState viewState,
                          TaskScheduler scheduler,
                          int top, int height) {
        super();
        this.screen = view;
        transition = null;
        items = new ItemList(screen, scheduler);
        model = items;
        this.view = items;
        items.setListener(this);
        selectorWidth = screen.width;
        scrollEnabled = true;
        
        selector = new ImageGridView(screen,
                                     ResourceRegistry.find("ListSelector"));
        items.setSelector(selector);
        
        items.autoSelect = false;
        viewport = viewState;
        scrollPos = 0;
        // The focus effect exists only with a ViewState, so scrollBy returns false and
        // onFocusChanged skips its animation when viewState is null.
        if (viewport != null) {
            // Construct and apply the focus effect.
            focusEffect = new ValueSlider(this, screen);
            if (items.scheduler != null)
                items.scheduler.schedule(focusEffect, null);
        }

        // Set the height of the list.
        viewHeight = height;

        // Set the location of the item list.
        final int y = (screen.minY + top +
                       viewHeight / 2) << 8;
        // The content is placed at the vertical centre of the visible band in fixed point, e.g.
        // minY 0, top 20, height 200 gives (0+20+100)<<8 = 30720, while the clip below uses plain
        // pixels.
        items.content.setPosition(0, y);
        items.content.setClip(0, top, screen.width, height);

        // Construct the scroll bar.
        scrollBar = new ScrollBar(screen, scheduler, viewHeight);
        items.content.add(scrollBar);
        
        // The scroll bar must already exist here because updateScrollBounds ends in
        // setScrollEnabled, which shows or hides it.
        updateScrollBounds();
    }

    /**
     * Uses the same centring formula as the constructor, then re-aims the scroll bar at the
     * selected row, or the first row when nothing is selected.
     */
    public final void resize(int top, int height) {
        viewHeight = height;
        final int y = (screen.minY + top +
                       viewHeight / 2) << 8;
        items.content.setPosition(0, y);
        items.content.setClip(0, top, screen.width, height);
        scrollBar.setViewHeight(viewHeight);
        if (!items.isEmpty()) {
            ListItem item;
            if ((item = items.selected) == null)
                item = items.get(0);
            if (item != null)
                updateViewport(item.getView().y, getScrollRange(), 64);
        }
        updateVisibility();
    }

    public static int computeHeight(int top) {
        return FbMIDlet.getInstance().session.height -
                (SoftKeyBar.getInstance().getHeight() + top);
    }

    public final void setSelectorEnabled(boolean enabled) {
        // Disabling only detaches the selector from the list; the field keeps it, so enabling
        // again reattaches the same ImageGridView.
        items.setSelector(enabled ? selector : null);
    }

    public final void lock() {
        ++lockCount;
    }

    public final void unlock() {
        // The count is clamped at zero so an extra unlock cannot leave later changes unrefreshed.
        lockCount--;
        if (lockCount <= 0) {
            lockCount = 0;
            updateScrollBounds();
            ListItem item;
            if ((item = items.selected) == null)
                item = items.get(0);
            if (item != null) {
                updateViewport(item.getView().y, getScrollRange(), 64);
                updateVisibility();
            }

            // Reapplies the current scrolling flag to every row, since rows added while locked
            // never had setItemFocus called.
            int count = items.elements.size();
            for (int j = 0; j < count; ++j) {
                ListItem child = items.get(j);
                if (child != null)
                    setItemFocus(child, scrolling);
            }
        }
    }

    public final void addItem(ListItem item) {
        items.add(item);
        if (lockCount == 0) {
            updateScrollBounds();
            ListItem focused;
            if ((focused = items.selected) == null)
                focused = items.get(0);
            updateViewport(focused.getView().y, getScrollRange(), 64);
            updateVisibility();
            setItemFocus(item, scrolling);
        }
    }

    public final void insertItem(ListItem item, int index) {
        // Insert the item and update the list state.
        final ItemList list = items;
        // Edits the ItemList's own state directly, so each index it tracks is shifted here to stay
        // in step with the inserted element.
        list.elements.insertElementAt(item, index);
        if (list.selectedIndex >= index)
            list.selectedIndex++;
        list.views.add(item.getView());
        if (item.getOverlay() != null)
            list.overlays.add(item.getOverlay());
        if (!list.isEmpty())
            list.frame.setVisible(true);
        list.observer.onChanged(list);
        // For example, with firstSelectable 2, a selectable item inserted at 1 becomes the first
        // selectable, while a non-selectable one pushes firstSelectable to 3.
        if ((list.firstSelectable == -1 || list.firstSelectable >= index) &&
            item.isSelectable())
            list.firstSelectable = index;
        else if (list.firstSelectable >= index)
            list.firstSelectable++;
        // With lastSelectable 5, a selectable item at 7 becomes the last, while any item at 3
        // shifts it to 6; a list with no selectable row keeps -1 unless the new item is
        // selectable.
        if (item.isSelectable() && index > list.lastSelectable)
            list.lastSelectable = index;
        else if (index <= list.lastSelectable)
            list.lastSelectable++;
        list.layout();

        if (lockCount == 0) {
            updateScrollBounds();
            ListItem focused;
            if ((focused = items.selected) == null)
                focused = items.get(0);
            updateViewport(focused.getView().y, getScrollRange(), 64);
            updateVisibility();
            setItemFocus(item, scrolling);
        }
    }

    public final void appendItem(ListItem item) {
        items.update(item, true);
        if (lockCount == 0) {
            updateScrollBounds();
            ListItem focused;
            if ((focused = items.selected) == null)
                focused = items.get(0);
            // Re-selects the current row by its new index without scrolling, keeping the selection
            // on the same row after the update.
            setSelectedIndex(items.indexOf(focused), false);
            updateViewport(focused.getView().y, getScrollRange(), 64);
            updateVisibility();
            setItemFocus(item, scrolling);
        }
    }

    public final void addItemScrolling(ListItem item,
                                       boolean scroll) {
        // The row goes to removeItem, and the focused row may then be null, which is why this path
        // checks it before use.
        items.removeItem((ListRow) item, scroll);
        if (lockCount == 0) {
            updateScrollBounds();
            ListItem focused;
            if ((focused = items.selected) == null && !items.isEmpty())
                focused = items.get(0);
            if (focused != null) {
                setSelectedIndex(items.indexOf(focused), false);
                updateViewport(focused.getView().y, getScrollRange(), 64);
                updateVisibility();
            }
        }
    }

    /**
     * Both limits put a row's centre at the band's centre: with viewHeight 200, a first row of
     * height 40 at y 0 gives minScroll 0 - ((20-100)<<8) = 20480.
     */
    private void updateScrollBounds() {
        if (items.isEmpty()) {
            maxScroll = 0;
            minScroll = 0;
        } else {
            ListItem item = items.get(items.elements.size() - 1);
            maxScroll = item.getView().y +
                        ((item.getHeight() / 2 - viewHeight / 2) << 8);
            item = items.get(0);
            minScroll = item.getView().y -
                        ((item.getHeight() / 2 - viewHeight / 2) << 8);
            // When the content is shorter than the band, minScroll exceeds maxScroll; both
            // collapse to minScroll so the range becomes a single point.
            if (minScroll > maxScroll)
                maxScroll = minScroll;
        }
        if (viewport == null) {
            setScrollEnabled(scrollEnabled);
            return;
        }
        int min = minScroll;
        int max = maxScroll;

        ViewState state;
        (state = viewport).minX = 0;
        state.minY = min;
        state.maxX = 0;
        state.maxY = max >= min ? max : min;
        int current;
        // Keeps the ViewState's current position inside the new limits after rows were added or
        // removed.
        if ((current = viewport.y) < min)
            viewport.scrollTo(min);
        else if (current > max)
            viewport.scrollTo(max);
        setScrollEnabled(scrollEnabled);
    }

    public void setSelectedIndex(int index,
                                 boolean scroll) {
        items.setSelectedIndex(index, scroll);
    }

    private void updateViewport(int position,
                                int[] range,
                                int rate) {
        scrollBar.setRate(rate);
        scrollBar.setPosition(position, range);
    }

    public final void reset() {
        items.rebuild();
        updateScrollBounds();
        if (!items.isEmpty())
            items.select(items.selected);
    }

    /**
     * A fresh array is built on each call, so the scroll bar never shares mutable limits with this
     * list.
     */
    private int[] getScrollRange() {
        return new int[] {minScroll, maxScroll};
    }

    public final boolean handleEvent(KeyState event) {
        return items.handleEvent(event);
    }

    /**
     * Animations are left visible and enabled before their references are dropped, and scrollBar
     * is null afterwards, so no method that touches the scroll bar may run after dispose.
     */
    public final void dispose() {
        if (transition != null) {
            transition.visible = true;
            transition.enabled = true;
            transition = null;
        }
        if (selector != null)
            selector = null;
        if (focusEffect != null) {
            focusEffect.visible = true;
            focusEffect.enabled = true;
        }
        focusEffect = null;
        if (scrollBar != null)
            scrollBar.release();
        scrollBar = null;
        items.dispose();
    }

    public void scrollToFirst() {
        items.setSelectedIndex(items.firstSelectable, true);
    }

    public void scrollToLast() {
        items.setSelectedIndex(items.lastSelectable, true);
    }

    public boolean hasItems() {
        return items.hasItems();
    }

    public final int getItemCount() {
        return items.elements.size();
    }

    public final ListRow getItem(int index) {
        return items.get(index);
    }

    public final void onShown() {}

    // Rows were added or removed
    public final void onChanged(ItemList list) {
        // While locked this is skipped; unlock recomputes the bounds once.
        if (lockCount == 0)
            updateScrollBounds();
    }

    public final void paint() {
        screen.markDirty();
    }

    public final void relayout() {
        updateScrollBounds();
        updateVisibility();
    }

    public final void layout() {
        items.layout();
        relayout();
    }

    public final void setSelectionVisible(boolean visible) {
        setSelectorActive(visible);
    }

    public final boolean handleKey(KeyState event) {
        return handleEvent(event);
    }

    public final void onEvent(KeyState event) {
        handleEvent(event);
    }

    /**
     * Focus uses rate 64 for both the scroll bar and the slider, unfocus uses 10, and the slider
     * target is the selected row clamped to the scroll limits.
     */
    public final void onFocusChanged(boolean focused) {
        if (focusEffect != null && items.selected != null) {
            if (focused) {
                updateViewport(items.selected.getView().y, getScrollRange(), 64);
                focusEffect.rate = 64;
            } else {
                updateViewport(items.selected.getView().y, getScrollRange(), 10);
                focusEffect.rate = 10;
            }
            int position;
            int clamped = (position = items.selected.getView().y) > maxScroll ? maxScroll :
                    position < minScroll ? minScroll : position;
            focusEffect.target[0] = clamped;
        }
        if (transition != null) {
            transition.visible = true;
            transition.enabled = true;
        }
        // Focused, the selector snaps to the row's height; unfocused, a SelectorResizeAnimation
        // from the selector's current height to the row's height is scheduled, but only when the
        // two differ.
        if (focused) {
            if (items.selected != null) {
                selector.setSize(selectorWidth, items.selected.getHeight());
            }
        } else if (items.selected != null &&
                   selector.getHeight() != items.selected.getHeight()) {
            transition = new SelectorResizeAnimation(this, screen, selector.getHeight(),
                    items.selected.getHeight());
            if (items.scheduler != null)
                items.scheduler.schedule(transition, null);
        }
    }

    // Down no further than maxScroll, back no further than the selected row coming into view at the top
    public final boolean scrollBy(int pixels) {
        if (focusEffect == null)
            return false;
        // For example, from 10000 and pixels -20 gives 10000-5120 = 4880, but if back is 6000 the
        // target stops at 6000; with pixels 20 the target is min(15120, maxScroll) and never falls
        // below from.
        int from = focusEffect.target[0];
        int back = items.selected == null ? minScroll : Math.min(Math.max(items.selected.getView().y + ((viewHeight / 2 - items.selected.getHeight() / 2) << 8), minScroll), maxScroll);
        focusEffect.target[0] = Math.max(Math.min(from + (pixels << 8), maxScroll), pixels > 0 ? from : Math.min(back, from));
        updateViewport(focusEffect.target[0], getScrollRange(), 64);
        // Returns true only when the target actually moved, so callers can tell a scroll hit its
        // limit.
        return focusEffect.target[0] != from;
    }

    public final void setSelectorActive(boolean active) {
        if (selector != null)
            selector.setVisible(active);
    }

    /**
     * Returns the pixels left below the rows, or -1 when they fill the band exactly or overflow
     * it, e.g. three rows of 40 in a band of 200 leave 80.
     */
    public final int getRemainingSpace() {
        int total = 0;
        for (int i = 0; i < items.elements.size(); ++i)
            total += items.get(i).getHeight();
        if (total < viewHeight)
            return viewHeight - total;
        return -1;
    }

    public final void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
        scrollBar.setVisible(enabled);
    }

    final void updateVisibility() {
        // Subtraction binds tighter than the shift, so this is the scroll offset from minScroll
        // converted back to pixels.
        int top = scrollPos - minScroll >> 8;
        int y = 0;
        int height = 0;
        for (int index = 0; index < items.elements.size(); ++index) {
            ListItem item;
            // Only LayoutNode items advance y, so other row types take no space in this layout
            // pass.
            if ((item = items.get(index)) instanceof LayoutNode) {
                LayoutNode node;
                height = (node = (LayoutNode) item).getHeight();
                // A row is visible when its span overlaps the band from top to top+viewHeight,
                // edges included.
                node.setVisible(y <= top + viewHeight && y + height >= top);

                y += height;
                // Items within 960 pixels of the visible area stay loaded.
                if (item instanceof StatefulItem) {
                    StatefulItem stateful = (StatefulItem) item;
                    boolean near = y <= top + viewHeight + 960 &&
                                   y + height >= top - 960;

                    // The nearness flag is carried in selected for StatefulItem and in pressed for
                    // Toggleable, then applied through refresh or applyState.
                    stateful.selected = near;
                    stateful.refresh();
                } else if (item instanceof Toggleable) {
                    Toggleable toggleable = (Toggleable) item;
                    boolean near = y <= top + viewHeight + 960 &&
                                   y + height >= top - 960;

                    toggleable.pressed = near;
                    toggleable.applyState();
                }
            }
        }
    }

    /**
     * StatefulItem is checked first and returns, so an item of both types only takes the
     * StatefulItem path.
     */
    private static void setItemFocus(ListItem item, boolean focus) {
        if (item instanceof StatefulItem) {
            StatefulItem stateful;
            (stateful = (StatefulItem) item).enabled = focus;
            stateful.refresh();
            return;
        }
        if (item instanceof Toggleable) {
            Toggleable toggleable;
            (toggleable = (Toggleable) item).enabled = focus;
            toggleable.applyState();
        }
    }

    static void propagateFocus(ScrollableList list, boolean focus) {
        for (int i = 0; i < list.items.elements.size(); ++i) {
            ListItem item = list.items.get(i);
            setItemFocus(item, focus);
        }
    }

    /**
     * Passed to setItemFocus as the enabled state for rows whenever the list refreshes them.
     */
    boolean scrolling = true;
    /**
     * Nesting depth of lock calls; zero means changes refresh the view immediately.
     */
    private int lockCount;
    public Viewport screen;
    public ScrollBar scrollBar;
    public ItemList items;
    // Same object as items
    public ItemList model;
    public ItemList view;
    public ImageGridView selector;
    protected ViewState viewport;
    private SmoothedValues focusEffect;
    Tween transition;
    /**
     * Fixed-point scroll limits with 8 fraction bits, kept with minScroll no greater than
     * maxScroll.
     */
    protected int minScroll;
    protected int maxScroll;
    /**
     * Scroll offset in the same fixed point as the limits; it starts at 0 and updateVisibility
     * reads it to find the visible band.
     */
    int scrollPos;
    public int viewHeight;
    /**
     * Set to the screen width in the constructor and used whenever the selector is resized to a
     * row.
     */
    int selectorWidth;
    private boolean scrollEnabled;
}
