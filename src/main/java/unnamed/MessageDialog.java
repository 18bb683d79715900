package unnamed;

public abstract class MessageDialog extends AppScreen implements Updatable, EventListener {

    /** options list */
    public ItemList layout;
    private SoftKeyBar softKeys;
    private String centerLabel, rightLabel;
    private String title;

    private ImageGridView frame;
    private GrayShade shade;
    private int dialogWidth, // optimal width
            itemHeight, // button height
            layoutMode;

    /** Controls the header */
    private ScrollingText titleBar;

    private String leftLabel = "";

    /** Creates new option screen */
    public MessageDialog(Viewport viewport, String title, String centerLabel, String rightLabel) {
        super(viewport, (byte) 0);
        layout = new ItemList(owner, getItemHost());
        this.centerLabel = centerLabel;
        this.rightLabel = rightLabel;
        this.title = title;
        // Defaults are a 220 wide dialog, 80 high buttons and the line layout.
        dialogWidth = 220;
        itemHeight = 80;
        layoutMode = 1;

        visible = true;

    }

    public MessageDialog(Viewport viewport, String title, String leftText, String centerLabel, String rightLabel) {
        this(viewport, title, centerLabel, rightLabel);
        leftLabel = leftText;
    }

    /** selects the way the options are layed out on the menu */
    public final void setLayoutMode(int mode) {
        layoutMode = mode;
        switch (layoutMode) {
            case 0:
                // Grid mode reads item 0, so at least one option must be added first. Mode values
                // other than 0 and 1 are stored without changing the layout.
                layout.setLayout(new GridLayout(itemHeight, layout.getItem(0).getNodeHeight() + 5));
                break;
            case 1:
                layout.setLayout(new LineLayout(10));
                break;
        }

    }

    /** call --first-- to initialize the menu */
    public final void buildLayout() {
        setTimeout(2000);
        softKeys = null;
        titleBar = new ScrollingText(owner, title, Fonts.text, Fonts.text, 0);
        titleBar.setClipWidth(dialogWidth - 20);
        titleBar.setWrapOptions(true, true); // Manual wrapping
        frame = new ImageGridView(owner, ResourceRegistry.find("DialogFrame"));

        shade = new GrayShade(owner);

        addChild(shade);
        addChild(frame);
        addChild(titleBar);
        addChild(layout.items);

        // Frame height comes from the current title and option list, so options must be added
        // before this call; a 30 high title and 160 high list give 30 + 160 + 50 = 240.
        frame.setScroll(dialogWidth, titleBar.getNodeHeight() + layout.items.getNodeHeight() + 50);
        titleBar.setAnchor(17);
        // Margins are shifted left by 8 bits; 5120 is 20 << 8, placing the title 20 pixels below
        // the frame's top edge.
        titleBar.setMargins(0, frame.marginY - (frame.getNodeHeight() / 2 << 8) + 5120);
        // Options start 10 pixels below the bottom of the title.
        layout.items.setMargins(0, (titleBar.marginY) + ((titleBar.getNodeHeight() + 10) << 8));

        Language.addListener(this);

    }

    /** adds an option to the menu. the option is an generalized representation of the 'item' from MenuScreen */
    public final void addOption(int index, String text) {
        addOptionSized(index, text, 80);
    }

    public final void addOptionSized(int index, String text, int w) {
        MenuButton item = new MenuButton(owner, text, w, w, this);
        item.id = index;
        layout.addItem(item);
    }

    public void handleInput(KeyState key) {
        if (layout.handleKey(key)) {
            return;
        }
        // Keys the option list did not consume fall through here; the close key is marked released
        // and ticked before the dialog closes.
        if (key.isActive(8388608)) {
            key.addReleased(8388608);
            key.tick();
            onClose();
        }
    }

    /** Shows the dialog's own soft keys */
    public final void postStatus() {
        if (softKeys == null) {
            softKeys = SoftKeyBar.create(owner);
        }
        softKeys.start(leftLabel, centerLabel, rightLabel);
        // The shared soft key bar is disabled while the dialog's own bar shows; onClose hides it.
        SoftKeyBar.get().setEnabled(false);
        softKeys.show();
    }

    /** resets the menu's internal state and shows it */
    public final void onAppear() {
        reset();
        layout.setFlag(0, true);
        // Drawn 10 layers above the current screen, whose input is disabled until onClose.
        setLayer(PageController.getInstance().getCurrentScreen().getLayer() + 10);
        super.onAppear();
        PageController.getInstance().getCurrentScreen().setInputEnabled(false);    // Disable button
    }

    public final void onClose() {
        super.dirty = true;
        super.onClose();
        if (softKeys != null) {
            softKeys.close();
            softKeys = null;
        }
        SoftKeyBar.get().hide();
        // Enable button
        PageController.getInstance().getCurrentScreen().setInputEnabled(true);
    }

    public final void release() {
        Language.removeListener(this);
        layout.reset();
        clearRecursive();
    }

    /** called to react on MenuButton's events */
    public final void onEvent(MenuButton item) {
        // Closing first means the callback runs with the underlying screen's input enabled again.
        onClose(); // just close the menu 
        onOptionChosen(item.id);    // call the overridden method to react to chosen item
    }

    /** called by onEvent with the id of the chosen option */
    public abstract void onOptionChosen(int optionId);

    public final void update() {
        onClose();
    }
}
