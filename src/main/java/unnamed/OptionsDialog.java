/*
 * Shows an abstract modal menu of numbered options over another Panel. Options are added with
 * unique ids before showOver, which disables the underlying panel, sizes the frame to the option
 * count and creates a private soft key bar. Choosing an item asks the subclass for a sub-screen
 * with createSubScreen(id). The sub-screen reports back through onChanged, which either closes the
 * dialog or returns to the menu. close finishes any sub-screen and gives input back to the
 * previous panel.
 */
package unnamed;

import java.util.Vector;

public abstract class OptionsDialog extends Panel implements ItemListener, ValueChangeListener {
    private GrayShade shade;
    private ImageGridView dialogFrame;
    private ItemList menuContainer;
    private Panel previousScreen;
    private SoftKeyBar infoBar;
    /**
     * OptionEntry pairs of id and MenuItem, kept in step with the items in menuContainer.
     */
    private Vector options;
    /**
     * Sub-screen opened from the menu. close finishes it; onChanged only forgets it.
     */
    private Finishable activeSubScreen;

    public OptionsDialog(Viewport viewport) {
        super(viewport);
        // Stays hidden and ignores input until showOver.
        setVisible(false);
        setInputEnabled(false);
        this.options = new Vector();
        this.previousScreen = null;
        this.activeSubScreen = null;
        this.infoBar = null;
        this.shade = new GrayShade(this.owner);
        addChild(this.shade);
        this.dialogFrame = new ImageGridView(this.owner, ResourceRegistry.find("DialogFrame"));
        addChild(this.dialogFrame);
        ImageGridView selector = new ImageGridView(this.owner, ResourceRegistry.find("OptionsMenuSelector"));
        selector.setScroll(210, 20);
        this.menuContainer = new ItemList(this.owner, getScroller());
        this.menuContainer.setSelector(selector);
        addChild(this.menuContainer.list);
        setLayer(2000);
    }

    /**
     * Returns false and adds nothing when the id is already present. Each new item is then set
     * selected, so focusFirstEnabled can land on it.
     */
    public final boolean addOption(String title, int id, boolean selected) {
        if (findOption(id) != null) {
            return false;
        }
        MenuItem menuItem = new MenuItem(this.owner, title, this, selected);
        menuItem.setSelected(true);
        this.menuContainer.addItem(menuItem);
        OptionEntry entry = new OptionEntry(id, menuItem);
        this.options.addElement(entry);
        return true;
    }

    public final void clearOptions() {
        for (int i = 0; i < this.options.size(); i++) {
            OptionEntry entry = (OptionEntry) this.options.elementAt(i);
            // Items are removed from the list first, then the vector is emptied, keeping the two
            // in step.
            this.menuContainer.removeItem(entry.item, true);
        }
        this.options.removeAllElements();
    }

    public final void execute() {
    }

    public void showOver(Panel screen) {
        this.previousScreen = screen;
        this.previousScreen.setInputEnabled(false);
        setVisible(true);
        setInputEnabled(true);
        SoftKeyBar.getInstance().setVisible(false);
        this.infoBar = SoftKeyBar.create(this.owner);
        this.infoBar.clear();
        this.infoBar.setLabels("", Language.getString(134), Language.getString(115));
        int size = this.options.size();
        // Frame height is 20 per option plus 30, and the list is raised by half the options'
        // height. For 3 options: height 90 and y = 2 - 30 = -28, shifted left 8.
        this.dialogFrame.setScroll(222, (size * 20) + 30);
        this.menuContainer.list.setPosition(0, (2 - ((size * 20) / 2)) << 8);
        focusFirstEnabled();
        getAllChildren();
    }

    public final void close() {
        // The sub-screen is finished before the dialog detaches. Nulls are checked, so close works
        // in any state.
        if (this.activeSubScreen != null) {
            this.activeSubScreen.finish();
            this.activeSubScreen = null;
        }
        setVisible(false);
        detach();
        if (this.infoBar != null) {
            this.infoBar.detach();
            this.infoBar = null;
        }
        SoftKeyBar.getInstance().clear();
        if (this.previousScreen != null) {
            this.previousScreen.setInputEnabled(true);
            this.previousScreen = null;
        }
    }

    public final void onEvent(KeyState keys) {
        // Key bit 8388608 closes the dialog. The key state records the release and ticks before
        // closing; other keys go to the menu list.
        if (keys.isActive(8388608)) {
            keys.addReleased(8388608);
            keys.tick();
            close();
            return;
        }
        this.menuContainer.handleEvent(keys);
    }

    /**
     * Selects the first MenuItem reporting isSelected. If none does, the selection is left
     * unchanged.
     */
    public final void focusFirstEnabled() {
        for (int i = 0; i < this.menuContainer.elements.size(); i++) {
            ListRow item = this.menuContainer.getItem(i);
            if (item != null && (item instanceof MenuItem) && ((MenuItem) item).isSelected()) {
                this.menuContainer.setSelectedIndex(i, true);
                return;
            }
        }
    }

    /**
     * Linear search by id; returns null when absent.
     */
    public final OptionEntry findOption(int id) {
        for (int index = 0; index < this.options.size(); index++) {
            OptionEntry entry = (OptionEntry) this.options.elementAt(index);
            if (entry.id == id) {
                return entry;
            }
        }
        return null;
    }

    public final void onItem(MenuItem item) {
        MenuItem menuItem = item;
        // Matches the chosen item by identity; an item not in options is ignored.
        OptionEntry found = null;  //Inline option lookup
        int i = 0;
        while (true) {
            if (i >= this.options.size()) {
                break;
            }
            OptionEntry option = (OptionEntry) this.options.elementAt(i);
            if (option.item == menuItem) {
                found = option;
                break;
            }
            i++;
        }
        OptionEntry entry = found;
        if (entry != null) {
            setInputEnabled(false);
            this.infoBar.setVisible(false);
            SoftKeyBar.getInstance().clear();
            // The menu stops taking input while a sub-screen is open. A null sub-screen closes the
            // whole dialog.
            this.activeSubScreen = createSubScreen(entry.id);
            if (this.activeSubScreen == null) {
                close();
                return;
            }
            this.shade.setVisible(false);
        }
    }

    /**
     * true ends the dialog. false returns to the menu: input is enabled again and the shade is
     * shown again.
     */
    public final void onChanged(boolean active) {
        this.activeSubScreen = null;
        if (active) {
            close();
            return;
        }
        setInputEnabled(true);
        this.infoBar.clear();
        SoftKeyBar.getInstance().setVisible(false);
        this.shade.setVisible(true);
    }

    public abstract Finishable createSubScreen(int id);
}
