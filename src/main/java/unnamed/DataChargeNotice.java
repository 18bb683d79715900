/*
 * Shows a framed, scrollable text notice (string 44) sized from the viewport height, with values
 * for the scroller stored in fixed point, shifted left by 8. If the text fits the view,
 * onLoadFailed sets the failed flag and a soft key label. Otherwise it adds a scroll bar and a
 * ScrollTracker. handleKey then moves a target offset that is clamped between minOffset and
 * maxOffset, and the tracker eases towards it at rate 10.
 */
package unnamed;

public final class DataChargeNotice extends AppScreen {

  ItemList scroller;
  private TextRow list;
  AnimatedSprite scrollBar;
  private SmoothedValues listModel;
  int minOffset;
  int maxOffset;
  private int offset;
  private int listHeight;
  int viewHeight;
  boolean failed = false;

  public DataChargeNotice(Viewport viewport) {
    super(viewport, (byte) 0);
  }

  public final void execute() {
    animated = true;
    transition = 4;
    exitStyle = 5;

    instant = true;

    // The frame is 211 pixels tall on viewports under 410 pixels high and 281 otherwise, which
    // leaves a view height of 181 or 251.
    listHeight = ((Viewport) owner).height < 410 ? 0xd3 : 0x119;
    viewHeight = listHeight - 30;
    int listTop = owner.halfHeight - viewHeight / 2;

    addChild(new DialogFrameScreen(owner, listHeight));
    terminate();

    scroller = new ItemList(owner, getSource());
    scroller.view.setBounds(34, listTop, 172, viewHeight);
    addChild(scroller.view);

    list = new TextRow(owner, Language.getString(44), Fonts.text, Fonts.text,
        34, 172, false);

    list.setScrollOffset(0);
    scroller.setWidget(list);
    list.setColumns(20);
    list.setRange(0, 64 * 60);
    scroller.view.setPosition(0, -listHeight / 2 << 8);
    // Both scroll limits start at the list's resting y, so maxOffset is the top position.
    maxOffset = minOffset = scroller.view.y;

    if (list.getContentHeight() <= viewHeight) {
      onLoadFailed();
      return;
    } else {
      // With content 400 and view 181, minOffset drops by 219 << 8, which is 56064.
      minOffset -= list.getContentHeight() - viewHeight << 8;
      scrollBar = new AnimatedSprite(owner, CanvasUtil.loadImage("/scrollbar.png"));
      ImageGridView scrollBarView = new ImageGridView(owner, ResourceRegistry.find("ScrollBarBackground"));
      scrollBarView.setScroll(scrollBarView.getColumnCount(), viewHeight - 2);
      scrollBarView.setPosition(97 << 8, 0);
      scrollBar.setMargins(97 << 8, -(viewHeight / 2 - scrollBar.getNodeHeight() / 2) << 8);
      addChild(scrollBarView);
      addChild(scrollBar);
      listModel = new ScrollTracker(this, owner);
      listModel.rate = 10;
      listModel.setAllValues(scroller.view.y);
      TaskScheduler scheduler;
      if ((scheduler = scroller.scheduler) != null) {
        scheduler.schedule(listModel, null);
      }

      return;
    }
  }

  /**
   * Keys do nothing until the tracker exists, so a notice that fits ignores them. Each press moves
   * the offset by 20 pixels (5120 in fixed point), and the clamped value becomes the tracker's
   * target.
   */
  public final void handleKey(KeyState keyState) {
    if (listModel != null) {
      if (keyState.hasPressed(4)) {
        offset += 20 << 8;
      } else if (keyState.hasPressed(8)) {
        offset -= 20 << 8;
      }
      if (offset < minOffset) {
        offset = minOffset;
      }
      if (offset > maxOffset) {
        offset = maxOffset;
      }
      listModel.target[0] = offset;
    }
  }

  final void onLoadFailed() {
    failed = true;
    SoftKeyBar.getInstance().setLabel(Language.getString(129));
  }
}
