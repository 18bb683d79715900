/*
 * Splits the owner width into equal slots, one per IconLabel, centres each icon in its slot and in
 * a bar that grows to fit the tallest icon, and places each name below the bar. A selector frame
 * moves between slot centres: onSelectionMoved sets fromX and toX, and layoutItems places the
 * frame at interpolate(fromX, toX). onSelectionMoved also schedules a ShortDelayTask,
 * restoreTooltip shows the selected name and schedules a LongDelayTask, and hideTooltip drops the
 * pending task and hides the name; while locked no name is shown.
 */
package unnamed;

/**
 * The tab bar of a tabbed page: a row of icons, the selected one framed. The
 * name of a tab shows for a moment below the bar when the tab is selected.
 */
public final class TabBarView extends SelectableList {

    private ImageGridView selector;
    private int fromX;
    private int toX;
    private int height;
    private boolean locked;
    private ScrollingText tooltip;
    private PeriodicTask tooltipTask;

    public TabBarView(Viewport owner, Panel scroller) {
        super(owner, scroller);
        selector = new ImageGridView(owner, ResourceRegistry.find("ListSelector"));
        selector.setVisible(false);
        addChild(selector);
        // Starting height; layoutItems only ever raises it.
        height = 36;
    }

    public final int getNodeHeight() {
        return height;
    }

    private int slotWidth() {
        int count = items.size();
        // Integer division, so leftover pixels stay unused at the right: width 240 with 5 tabs
        // gives 48 each. With no items one slot spans the width.
        return count > 0 ? owner.width / count : owner.width;
    }

    private int indexOf(int id) {
        for (int i = 0; i < items.size(); i++) {
            if (((IconLabel) items.elementAt(i)).index == id) {
                return i;
            }
        }
        return -1;
    }

    // Centre of the tab with the given id, from the left of the bar
    public final int getItemX(int id) {
        int i = indexOf(id);
        // id is an IconLabel index, not a list position. With slots of 48, the tab at position 2
        // centres at 96 + 24 = 120; an unknown id gives -1.
        return i < 0 ? -1 : slotWidth() * i + slotWidth() / 2;
    }

    protected final void layoutItems() {
        int slot = slotWidth();
        int tallest = 0;
        for (int i = 0; i < items.size(); i++) {
            IconLabel item = (IconLabel) items.elementAt(i);
            if (item.iconItem != null && item.iconItem.getNodeHeight() > tallest) {
                tallest = item.iconItem.getNodeHeight();
            }
        }
        // Keeps 4 pixels above and below the tallest icon; the height never shrinks.
        if (tallest + 8 > height) {
            height = tallest + 8;
        }
        for (int i = 0; i < items.size(); i++) {
            IconLabel item = (IconLabel) items.elementAt(i);
            // The icons and names are anchored at their top left (IconLabel)
            if (item.iconItem != null) {
                // Margins are shifted left by 8 bits, as elsewhere in this widget. A 32-wide icon
                // in the second of 48-wide slots gets x = 48 + 8 = 56.
                item.iconItem.setMargins((slot * i + (slot - item.iconItem.getNodeWidth()) / 2) << 8, ((height - item.iconItem.getNodeHeight()) / 2) << 8);
                item.iconItem.setVisible(true);
            }
            if (item.textItem != null) {
                int textX = slot * i + (slot - item.textItem.getNodeWidth()) / 2;
                // Keeps a name at least 2 pixels from either edge: an 80-wide name in the first
                // 48-wide slot would start at -16 and is moved to 2.
                textX = Math.max(2, Math.min(textX, owner.width - item.textItem.getNodeWidth() - 2));
                // Names sit 2 pixels below the bar, outside the height getNodeHeight reports.
                item.textItem.setMargins(textX << 8, (height + 2) << 8);
            }
        }
        int selected = indexOf(selectedId);
        if (selected < 0 || items.size() == 0) {
            selector.setVisible(false);
            return;
        }
        toX = slot * selected + slot / 2;
        // When not animating the frame sits on the target slot at once.
        if (!animating) {
            fromX = toX;
        }
        // The frame is 4 pixels smaller than the slot and the bar.
        selector.setScroll(slot - 4, height - 4);
        selector.setMargins(interpolate(fromX, toX) << 8, (height / 2) << 8);
        selector.setVisible(true);
    }

    /**
     * Unlike getItemX, these are list positions. Selecting unlocks the bar and hides the current
     * name before the new delay is scheduled.
     */
    protected final void onSelectionMoved(int fromIndex, int toIndex) {
        int slot = slotWidth();
        fromX = slot * fromIndex + slot / 2;
        toX = slot * toIndex + slot / 2;
        locked = false;
        hideTooltip(this);
        tooltipTask = new ShortDelayTask(this, owner);
        scheduler.schedule(tooltipTask, null);
    }

    /**
     * Snaps the frame to its target.
     */
    protected final void onReset() {
        fromX = toX;
    }

    // Keeps the bar as it is while the tabs are built again
    public final void setLocked(boolean locked) {
        this.locked = locked;
        if (locked) {
            hideTooltip(this);
        }
    }

    // Shows the name of the selected tab for a moment
    static void restoreTooltip(TabBarView bar) {
        if (bar.locked) {
            return;
        }
        IconLabel item = null;
        // The loop does not stop at a match, so with duplicate ids the last one is shown.
        for (int i = 0; i < bar.items.size(); i++) {
            if (((IconLabel) bar.items.elementAt(i)).index == bar.selectedId) {
                item = (IconLabel) bar.items.elementAt(i);
            }
        }
        if (item == null || item.textItem == null) {
            return;
        }
        bar.tooltip = item.textItem;
        bar.tooltip.setVisible(true);
        bar.tooltipTask = new LongDelayTask(bar, bar.owner);
        bar.scheduler.schedule(bar.tooltipTask, null);
    }

    static void hideTooltip(TabBarView bar) {
        // The pending task is flagged through its visible and enabled fields and forgotten, so a
        // second call leaves it alone.
        if (bar.tooltipTask != null) {
            bar.tooltipTask.visible = true;
            bar.tooltipTask.enabled = true;
            bar.tooltipTask = null;
        }
        if (bar.tooltip != null) {
            bar.tooltip.setVisible(false);
            bar.tooltip = null;
        }
    }
}
