/*
 * Runs a card feed screen whose behaviour depends on viewport height: at 200 it is interactive,
 * with a status editor and a notification bar that can take focus from the card list, and at 148
 * it is compact, forces list mode and advances cards by itself on an idle timer. Cards in
 * cardContainer carry levels; the one at level 3 is the active card, and each scroll shifts every
 * card's level by one. Requests such as reloadRequested and pendingRefresh are only flagged and
 * carried out by the next onTick, which also swaps in finished ItemListLoader results, paces
 * held-key scrolling and fires auto-refresh. Each focus change rebinds commands with unbindItem
 * then bindItem, since attachItem picks the command set from the current focus.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;

public final class IdleFeedScreen extends CommandItemScreen implements ToggleListener, StateListener, TimeListener, LevelFrameListener, SizeListener {
	/**
	 * Vertical header offset in whole units; layoutItems shifts it left 8 bits, and refresh sets
	 * -5 for height 200 and -32 for 148.
	 */
	int topOffset;
	Group cardContainer;
	/**
	 * Hidden group whose first child is the frame filled by the fetchPending branch of onTick and
	 * read by the share command outside list mode.
	 */
	Group actionContainer;
	public ChatBubble headerBar;
	StatusEditor searchField;
	MenuButton messageBar;
	/**
	 * True in the full layout; while false, onTick advances cards whenever idleTimer expires.
	 */
	private boolean active;
	/**
	 * True while the card list has focus, false while the editor or notification bar does.
	 */
	private boolean listMode;
	/**
	 * False between onPause and the next onStart or onResume; onTick then only resets key
	 * scrolling.
	 */
	private boolean shown;
	int notificationCount;
	public boolean reloadPending;
	boolean fetchPending;
	boolean editing;
	private Command backCommand;
	private Command shareCommand;
	private Command toggleCommand;
	private Command exitCommand;
	private Command refreshCommand;
	private Command viewSourceCommand;
	/**
	 * Created with zero duration; onResult later sets it to the header's display time plus 100.
	 */
	private Countdown idleTimer;
	Countdown autoRefreshTimer;
	/**
	 * A press made before this 300 window lapses shortens repeatDelay; once it lapses onTick
	 * restores 300.
	 */
	private Countdown keyRepeatTimer;
	/**
	 * Animation length passed to each card's setLevel: 300, lowered by 100 per quick press to a
	 * floor of 80, so 300, 200, 100, 80.
	 */
	private int repeatDelay;
	/**
	 * Restarted by resetInput; automatic reload waits until both this and autoRefreshTimer have
	 * expired.
	 */
	private Countdown pollTimer;
	/**
	 * Scheduling key for ProfileUpdateTask, so resetHeader can cancel those tasks without touching
	 * transitions scheduled under the screen itself.
	 */
	Object lock;
	long lastSeenStamp;
	public Trigger dataSource;
	/**
	 * Non-null from queueing until onTick consumes the result; it blocks a second loader and the
	 * idle advance.
	 */
	private ItemListLoader pendingLoad;
	private boolean firstLoad;
	/**
	 * Any non-null value makes isBusy true, which blocks handleKey and the result swaps in onTick.
	 */
	Tween activeTransition;
	private boolean reloadRequested;
	private boolean pendingRefresh;
	public boolean scrolling;
	public int keyState;
	/**
	 * Time of the next held-key repeat; 0 means the next press scrolls immediately.
	 */
	private long nextRepeatTime;
	/**
	 * 1 for down and 2 for up; a change of direction restarts repeat pacing.
	 */
	private int scrollDirection;
	private int repeatInterval;

	public IdleFeedScreen(Viewport viewport, Screen screen) {
		super(viewport, screen);
		this.topOffset = -32;
		this.lock = new Object();
		this.active = false;
		this.listMode = true;
		this.shown = true;
		this.notificationCount = 0;
		this.reloadPending = false;
		this.repeatInterval = 600;
		this.headerBar = new ChatBubble(viewport, this);
		this.headerBar.setContentShown(false);
		this.addChild(this.headerBar);
		this.cardContainer = new Group(viewport);
		this.addChild(this.cardContainer);
		this.actionContainer = new Group(viewport);
		this.actionContainer.setVisible(false);
		this.addChild(this.actionContainer);
		LevelFrame placeholder = new LevelFrame(viewport, null, null, null, 3);
		this.actionContainer.addChild(placeholder);
		this.searchField = new StatusEditor(this.owner, viewport.width - 9);
		this.addChild(this.searchField);
		this.messageBar = new LabelBar(viewport, "", viewport.width - 9, viewport.width - 9);
		this.messageBar.setVisible(false);
		this.messageBar.pressAction();
		this.addChild(this.messageBar);
		this.idleTimer = new Countdown(0L);
		// The setting is in seconds, so an interval of 60 gives 60000.
		this.autoRefreshTimer = new Countdown((long)Settings.getInstance().getRefreshInterval() * 1000L);
		this.pollTimer = new Countdown(500L);
		this.keyRepeatTimer = new Countdown(300L);
		this.repeatDelay = 300;
		this.firstLoad = true;
		this.scrollDirection = 1;
		this.lastSeenStamp = 0L;
		new NetworkStatusTracker(this);
		new ObserverHook(this);
		// Layout runs last because it positions every child built above.
		this.layoutItems();
	}

	/**
	 * Only flags the reload; the next shown onTick calls refreshFeed.
	 */
	public final void requestReload() {
		this.reloadRequested = true;
	}

	/**
	 * Restarts the auto-refresh timer and consumes firstLoad, passing its old value to the loader
	 * so only the first load is marked initial.
	 */
	public final void refreshFeed() {
		this.autoRefreshTimer.startTime = System.currentTimeMillis();
		boolean wasFirstLoad = this.firstLoad;
		this.firstLoad = false;
		if(this.listMode) {
			boolean initial = wasFirstLoad;
			IdleFeedScreen screen = this;
			// At most one loader is queued; onTick clears pendingLoad after swapping in its
			// result.
			if(this.pendingLoad == null) {
				screen.pendingLoad = new ItemListLoader(screen);
				SessionHandler.getInstance().addRequest(new RegisteredTask(screen.pendingLoad, initial, false));
			}
		} else {
			// Outside list mode a ping is sent and the editor cleared; an ApiException is ignored
			// so the notification fetch below is still queued.
			try {
				SessionHandler.getInstance().sendPing(25);
			} catch (ApiException e) {
				;
			}

			this.searchField.clear();
		}

		SessionHandler.getInstance().addRequest(new NotificationsFetcher(null, true, false));
	}

	/**
	 * Offers five commands when the list has cards, three when it is empty, four when the
	 * notification bar has focus, and five including toggle when the editor has focus.
	 */
	protected final synchronized void attachItem(Screen screen) {
		IdleFeedScreen self = this;
		Vector commands = new Vector();
		if(self.listMode) {
			if(self.cardContainer.children.size() > 0) {
				commands.addElement(self.backCommand);
				commands.addElement(self.shareCommand);
				commands.addElement(self.refreshCommand);
				commands.addElement(self.viewSourceCommand);
				commands.addElement(self.exitCommand);
			} else {
				commands.addElement(self.backCommand);
				commands.addElement(self.exitCommand);
				commands.addElement(self.refreshCommand);
			}
		} else if(self.messageBar.isVisible() && self.messageBar.isHighlighted()) {
			commands.addElement(self.backCommand);
			commands.addElement(self.shareCommand);
			commands.addElement(self.refreshCommand);
			commands.addElement(self.exitCommand);
		} else {
			commands.addElement(self.backCommand);
			commands.addElement(self.toggleCommand);
			commands.addElement(self.refreshCommand);
			commands.addElement(self.shareCommand);
			commands.addElement(self.exitCommand);
		}

		Vector list = commands;

		for(int i = 0; i < list.size(); ++i) {
			Command command = (Command)list.elementAt(i);
			((Item)screen).addCommand(command);
		}

	}

	/**
	 * Removes all six commands whatever attachItem added, so any mode's set is cleared before
	 * rebinding.
	 */
	protected final synchronized void detachItem(Screen screen) {
		((Item)screen).removeCommand(this.backCommand);
		((Item)screen).removeCommand(this.shareCommand);
		((Item)screen).removeCommand(this.toggleCommand);
		((Item)screen).removeCommand(this.exitCommand);
		((Item)screen).removeCommand(this.refreshCommand);
		((Item)screen).removeCommand(this.viewSourceCommand);
	}

	/**
	 * Type 2 is Command.BACK and type 8 is Command.ITEM in the MIDP Command class; all share
	 * priority 0.
	 */
	protected final synchronized void buildItem() {
		this.backCommand = new Command(Language.getString(115), 2, 0);
		this.shareCommand = new Command(Language.getString(142), 8, 0);
		this.toggleCommand = new Command(Language.getString(136), 8, 0);
		this.exitCommand = new Command(Language.getString(122), 8, 0);
		this.refreshCommand = new Command(Language.getString(111), 8, 0);
		this.viewSourceCommand = new Command(Language.getString(132), 8, 0);
	}

	/**
	 * While hidden only resets key scrolling; otherwise runs deferred work in a fixed order, with
	 * reloads last so a request raised here is queued in the same tick.
	 */
	public final void onTick() {
		if(!this.shown) {
			this.resetScroll();
			super.onTick();
		} else {
			int index;
			Vector children;
			// Set by onRefresh: reapplies the notification count and replaces the editor with a
			// new one that keeps the old margins and visibility.
			if(this.pendingRefresh) {
				this.pendingRefresh = false;
				this.setNotificationCount(this.notificationCount);
				LayoutNode oldField = this.searchField;
				this.removeChild(this.searchField, true);
				this.searchField = new StatusEditor(this.owner);
				this.searchField.setMargins3D(oldField.marginX, oldField.marginY, oldField.marginZ);
				this.searchField.setVisible(oldField.isVisible());
				this.addChild(this.searchField);
			}

			// Swaps only when the loader has finished, no transition runs and the list has focus;
			// otherwise the result waits for a later tick.
			if(this.pendingLoad != null && this.pendingLoad.loaded && !this.isBusy() && this.listMode) {
				this.autoRefreshTimer.startTime = System.currentTimeMillis();
				Group loadedList = this.pendingLoad.resultList;
				IdleFeedScreen screen = this;
				if(loadedList != null) {
					children = screen.cardContainer.children;

					// Old cards are released before their group is removed; a null result list
					// keeps the current cards.
					for(index = 0; index < children.size(); ++index) {
						((LevelFrame)children.elementAt(index)).release();
					}

					screen.removeChild(screen.cardContainer, true);
					screen.cardContainer = loadedList;
					screen.addChild(screen.cardContainer);
				}

				IdleFeedScreen listener = this;
				children = listener.cardContainer.children;

				// Each card loads its icon and reports to this screen; the card already at level 3
				// gets onResult as if just scrolled to.
				for(index = 0; index < children.size(); ++index) {
					LevelFrame card;
					(card = (LevelFrame)children.elementAt(index)).loadIcon();
					card.setListener(listener);
					if(card.getLevel() == 3) {
						listener.onResult(card, 3);
					}
				}

				this.layoutItems();
				this.pendingLoad = null;
				this.idleTimer.startTime = System.currentTimeMillis();
				// Rebinding afterwards refreshes the command set, which depends on whether the
				// list is empty.
				super.unbindItem();
				super.bindItem();
			}

			// Fills the action frame with the connected post or, when there is none, a FeedPost
			// built from the user id as actorid and time "-1", then schedules its profile update.
			// Any exception is dropped, and fetchPending is already cleared, so it is not retried.
			if(this.fetchPending && !this.isBusy() && !this.listMode) {
				this.fetchPending = false;

				try {
					LevelFrame frame = (LevelFrame)this.actionContainer.getChild(0);
					FeedPost token;
					if((token = SessionHandler.getInstance().getConnectedInfo()) == null) {
						String userId = SessionHandler.getInstance().getUserId();
						Hashtable values;
						(values = new Hashtable()).put("actorid", userId);
						values.put("time", "-1");
						token = new FeedPost(values);
					}

					frame.setPost(token);
					frame.setItemMetadata(SessionHandler.getInstance().getSessionParams());
					frame.loadIcon();
					this.resetHeader();
					ProfileUpdateTask task = new ProfileUpdateTask(this, this.owner, frame);
					this.getScroller().schedule(task, this.lock);
				} catch (Exception e) {
					;
				}
			}

			// Held keys scroll repeatedly, speeding up the longer they are held.
			if(this.isInputEnabled() && this.cardContainer.isVisible()) {
				// keyState bit 4 maps to up (2) and bit 8 to down (1); bit 4 wins when both are
				// set.
				int direction = 0;
				if((this.keyState & 4) != 0) {
					direction = 2;
				} else if((this.keyState & 8) != 0) {
					direction = 1;
				}

				if(direction != 0 && this.scrolling) {
					int pressed = direction;
					IdleFeedScreen self = this;
					// Same shortening of repeatDelay as handleKey: presses within the
					// keyRepeatTimer window take 100 off, down to 80.
					if(!self.keyRepeatTimer.isExpired()) {
						self.repeatDelay -= 100;
						if(self.repeatDelay < 80) {
							self.repeatDelay = 80;
						}
					}

					self.keyRepeatTimer.startTime = System.currentTimeMillis();
					long now = self.owner.getTimeMillis();
					// Repeats speed up: the first press scrolls at once and waits 600, then
					// repeats come after 275, 250 and so on, 25 less each time, until 100.
					if(self.nextRepeatTime > 0L && now >= self.nextRepeatTime && self.scrollDirection == pressed) {
						self.repeatInterval -= 25;
						self.repeatInterval = Math.max(self.repeatInterval, 100);
						self.nextRepeatTime = now + (long)self.repeatInterval;
						if(pressed == 1) {
							self.scrollDown(false);
						} else {
							self.scrollUp();
						}
					} else if(self.scrollDirection != pressed || self.nextRepeatTime <= 0L) {
						self.repeatInterval = 300;
						self.nextRepeatTime = now + 600L;
						if(pressed == 1) {
							self.scrollDown(false);
						} else {
							self.scrollUp();
						}
					}
				} else {
					this.resetScroll();
				}
			} else {
				this.resetScroll();
			}

			if(this.keyRepeatTimer.isExpired()) {
				this.repeatDelay = 300;
			}

			// Idle advance runs only outside the full layout, with no load pending, once idleTimer
			// expires; scrollDown(true) wraps back to the first card at the end.
			if(!this.active && this.pendingLoad == null && this.idleTimer.isExpired()) {
				this.idleTimer.startTime = System.currentTimeMillis();
				this.keyRepeatTimer.duration = 300L;
				this.keyRepeatTimer.startTime = System.currentTimeMillis();
				this.scrollDown(true);
			}

			// Auto reload is not marked as first load, unlike the reload raised by onTick(long).
			if(this.pollTimer.isExpired() && this.autoRefreshTimer.isExpired()) {
				this.firstLoad = false;
				this.reloadRequested = true;
			}

			if(this.reloadRequested) {
				this.reloadRequested = false;
				this.refreshFeed();
			}

			super.onTick();
		}
	}

	/**
	 * True while a transition from showTransition is still referenced.
	 */
	private boolean isBusy() {
		if(this.activeTransition != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Keys are ignored during a transition and outside the 200-high layout.
	 */
	public final void handleKey(KeyState keys) {
		if(!this.isBusy()) {
			IdleFeedScreen screen = this;
			if(((Viewport)this.owner).height == 200) {
				// In list mode bit 2 scrolls down and bit 1 up; bit 4 moves focus to the editor
				// and slides with transition mode 0.
				if(this.listMode) {
					if(keys.isActive(2)) {
						if(!this.keyRepeatTimer.isExpired()) {
							this.repeatDelay -= 100;
							if(this.repeatDelay < 80) {
								this.repeatDelay = 80;
							}
						}

						screen.keyRepeatTimer.startTime = System.currentTimeMillis();
						screen.scrollDown(false);
					}

					if(keys.isActive(1)) {
						if(!this.keyRepeatTimer.isExpired()) {
							this.repeatDelay -= 100;
							if(this.repeatDelay < 80) {
								this.repeatDelay = 80;
							}
						}

						screen.keyRepeatTimer.startTime = System.currentTimeMillis();
						screen.scrollUp();
					}

					if(keys.isActive(4)) {
						screen.searchField.setHighlighted(true);
						screen.listMode = false;
						screen.unbindItem();
						screen.bindItem();
						screen.resetHeader();
						screen.showTransition(0, false);
					}
				} else if(!this.searchField.handleKey(keys)) {
					// Bit 8 moves focus back one step: from the notification bar to the editor, or
					// from the editor to the list with transition mode 1.
					if(keys.isActive(8)) {
						if(this.messageBar.isHighlighted() && this.messageBar.isVisible()) {
							this.searchField.setHighlighted(true);
							this.messageBar.setHighlighted(false);
							screen.unbindItem();
							screen.bindItem();
							return;
						}

						if(this.searchField.highlighted) {
							this.searchField.setHighlighted(false);
							this.messageBar.setHighlighted(false);
							screen.listMode = true;
							screen.unbindItem();
							screen.bindItem();
							screen.resetHeader();
							screen.showTransition(1, false);
							return;
						}
					} else if(keys.isActive(4)) {
						// Bit 4 moves focus from the editor to the notification bar only when the
						// bar is visible.
						if(this.searchField.highlighted && this.messageBar.isVisible()) {
							this.searchField.setHighlighted(false);
							this.messageBar.setHighlighted(true);
							screen.unbindItem();
							screen.bindItem();
							return;
						}
					} else if(keys.isActive(16)) {
						this.editing = true;
						StatusEditor editor = screen.searchField;
						boolean sent = false;
						String text = editor.input == null?"":editor.input.getText();
						if(text.length() > 0 && text.compareTo(Language.getString(113)) != 0 && editor.pendingUpdate == null) {
							editor.input.setText(Language.getString(113), true);
							if(text != null) {
								editor.pendingUpdate = new StatusUpdateRequest(editor, text);
								SessionHandler.getInstance().addRequest(editor.pendingUpdate);
							}

							sent = true;
						}

						if(sent) {
							this.searchField.setHighlighted(false);
							this.messageBar.setHighlighted(false);
							screen.listMode = true;
							screen.unbindItem();
							screen.bindItem();
							screen.resetHeader();
							screen.showTransition(1, false);
							return;
						}

						// editing stays true after a send; it is cleared only when nothing was
						// sent.
						this.editing = false;
					}

				}
			}
		}
	}

	/**
	 * Share acts on whichever of the list, notification bar or action frame has focus; refresh
	 * only flags a reload for the next tick.
	 */
	public final synchronized void commandAction(Command command, Item item) {
		if(command.equals(this.backCommand)) {
			super.item.goBack();
		} else if(command.equals(this.shareCommand)) {
			LevelFrame card;
			if(this.listMode) {
				if((card = this.findActiveCard()) != null) {
					FeedPost token = card.getAllChildren();
					Hashtable metadata = card.getItemMetadata();
					// A list card opens its detail only with a non-empty post id; the action frame
					// below needs only a post and metadata.
					if(token != null && metadata != null && token.getPostId() != null && token.getPostId().length() > 0) {
						IdlePageController.getInstance().showDetail(token, metadata, SessionHandler.getInstance().getCurrentServerTime());
					}
				}
			} else if(this.messageBar.isHighlighted()) {
				this.searchField.clear();
				PageController.getInstance().navigateTo(4, false);
				returnToMain();
			} else if((card = (LevelFrame)this.actionContainer.getChild(0)) != null) {
				FeedPost token = card.getAllChildren();
				Hashtable metadata = card.getItemMetadata();
				if(token != null && metadata != null) {
					IdlePageController.getInstance().showDetail(token, metadata, SessionHandler.getInstance().getCurrentServerTime());
				}
			}
		} else if(command.equals(this.toggleCommand)) {
			((LayoutNode)this).owner.navigateTo(16, false);
			((LayoutNode)this).owner.finishNavigation(16, false);
		} else if(command.equals(this.exitCommand)) {
			returnToMain();
		} else if(command.equals(this.refreshCommand)) {
			this.reloadRequested = true;
		} else if(command.equals(this.viewSourceCommand)) {
			LevelFrame card;
			if((card = this.findActiveCard()) != null) {
				PropertyBag properties;
				if((properties = card.getAllChildren()) != null) {
					// A card without a sourceid opens the profile with an empty id.
					Object sourceId = properties.values.get("sourceid");
					String profileId;
					if(sourceId == null) {
						profileId = "";
					} else {
						profileId = (String)sourceId;
					}

					openProfile(profileId);
				}
			}
		}

	}

	/**
	 * Lowers every card's level by 1, so levels 3,4,5 become 2,3,4 and the second card is active.
	 * At 1,2,3 the last card is active and a key press does nothing, while an idle call with two
	 * or more cards resets levels to 3,4,5. Skipped while any card is still animating.
	 */
	private void scrollDown(boolean fromIdle) {
		if(!this.isAnimating()) {
			this.scrollDirection = 1;
			Vector cards;
			if((cards = this.cardContainer.children).size() > 0 && ((LevelFrame)cards.elementAt(cards.size() - 1)).getLevel() <= 3) {
				if(fromIdle) {
					if(cards.size() <= 1) {
						return;
					}

					for(int i = 0; i < cards.size(); ++i) {
						LevelFrame card = (LevelFrame)cards.elementAt(i);
						int level = i + 3;
						card.setLevel(this.getScroller(), level, this.repeatDelay);
					}
				}

			} else {
				for(int i = 0; i < cards.size(); ++i) {
					LevelFrame card;
					int level = (card = (LevelFrame)cards.elementAt(i)).getLevel() - 1;
					card.setLevel(this.getScroller(), level, this.repeatDelay);
					this.resetHeader();
				}

			}
		}
	}

	/**
	 * Raises every card's level by 1 unless the first card is already at level 3 or above, so
	 * 1,2,3 becomes 2,3,4.
	 */
	private void scrollUp() {
		if(!this.isAnimating()) {
			this.scrollDirection = 2;
			Vector cards;
			if((cards = this.cardContainer.children).size() > 0 && ((LevelFrame)cards.elementAt(0)).getLevel() >= 3) {
			} else {
				for(int i = 0; i < cards.size(); ++i) {
					LevelFrame card;
					int level = (card = (LevelFrame)cards.elementAt(i)).getLevel() + 1;
					card.setLevel(this.getScroller(), level, this.repeatDelay);
					this.resetHeader();
				}

			}
		}
	}

	/**
	 * True while any card still has a level change queued on the scroller.
	 */
	private boolean isAnimating() {
		Vector cards = this.cardContainer.children;

		for(int i = 0; i < cards.size(); ++i) {
			if(((LevelFrame)cards.elementAt(i)).isQueued(this.getScroller())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * When a card becomes active the idle advance waits the header's display time plus 100, e.g. 4
	 * seconds gives 4100, and the card's profile update is scheduled under lock.
	 */
	public final void onResult(LevelFrame card, int level) {
		if(level == 3) {
			this.idleTimer.startTime = System.currentTimeMillis();
			this.idleTimer.duration = this.headerBar.getDisplaySeconds() * 1000L + 100L;
			ProfileUpdateTask task = new ProfileUpdateTask(this, this.owner, card);
			this.getScroller().schedule(task, this.lock);
		}

	}

	/**
	 * Cancels pending ProfileUpdateTasks keyed on lock before the header restarts with its content
	 * hidden.
	 */
	private void resetHeader() {
		this.getScroller().cancelAll(this.lock, false);
		this.headerBar.onEnter(this.getScroller());
		this.headerBar.setContentShown(false);
	}

	/**
	 * Returns the first card at level 3, or null when none is.
	 */
	final LevelFrame findActiveCard() {
		Vector cards = this.cardContainer.children;

		for(int i = 0; i < cards.size(); ++i) {
			LevelFrame card;
			if((card = (LevelFrame)cards.elementAt(i)).getLevel() == 3) {
				return card;
			}
		}

		return null;
	}

	/**
	 * Registers with the owner, ListenerRegistry and TimerService, then lays out; onDeactivate
	 * removes them in reverse order.
	 */
	public final void onUpdate() {
		this.owner.addListener(this);
		ListenerRegistry.getInstance().addListener(this);
		TimerService.getInstance().addListener((TimeListener)this);
		this.refresh();
	}

	public final void onDeactivate() {
		super.onDeactivate();
		TimerService.getInstance().removeListener((TimeListener)this);
		ListenerRegistry.getInstance().removeListener(this);
		this.owner.removeListener(this);
	}

	/**
	 * Mode 0 schedules ActionBarSlideAnimation from the card list's y in whole units; any other
	 * mode schedules StatusBarTask with the action container's y and the editor's y plus the bar
	 * height, each with offset -150. Both are keyed on this screen, which layoutItems cancels.
	 */
	private void showTransition(int mode, boolean instant) {
		if(mode == 0) {
			int startY = this.cardContainer.marginY >> 8;
			this.activeTransition = new ActionBarSlideAnimation(this, this.owner, startY);
			this.getScroller().schedule(this.activeTransition, this);
			return;
		}

		int[] positions = {this.actionContainer.marginY >> 8, (this.searchField.marginY >> 8) + this.messageBar.getNodeHeight()};
		int[] offsets = {-150, -150};
		this.activeTransition = new StatusBarTask(this, this.owner, positions, offsets);
		this.getScroller().schedule(this.activeTransition, this);
	}

	/**
	 * Choice 1 resets the prompt state to 0 and queues this screen for loading, unless the state
	 * is already 1.
	 */
	protected final void onItemAction(int choice) {
		if(choice == 1 && Settings.getInstance().getPromptState() != 1) {
			Settings.getInstance().setPromptState(0);
			PageController.getInstance().enqueueLoad(this);
		}
	}

	/**
	 * Lays out twice when the height is 200 or 148, because the first pass still uses the old
	 * topOffset. At 200 a pending reload also navigates to page 4.
	 */
	public final void refresh() {
		this.layoutItems();
		if(((Viewport)this.owner).height == 200) {
			this.topOffset = -5;
			this.layoutItems();
			if(this.reloadPending) {
				this.owner.navigateTo(4, false);
				this.owner.finishNavigation(4, false);
			}
		} else if(((Viewport)this.owner).height == 148) {
			this.topOffset = -32;
			this.layoutItems();
		}

	}

	private void layoutItems() {
		IdleFeedScreen screen = this;

		// Cancels tasks keyed on this screen, which include any transition, and keeps doing so
		// while activeTransition is still set.
		while(this.activeTransition != null) {
			screen.getScroller().cancelAll(screen, true);
		}

		screen.scrollBar.setCenter(((Viewport)screen.owner).halfWidth, ((Viewport)screen.owner).halfHeight);
		if(((Viewport)screen.owner).height == 200) {
			screen.active = true;
			LevelFrame.setCompactMode(false);
			screen.headerBar.setSelected(false);
			screen.searchField.setVisible(true);
			screen.messageBar.setVisible(screen.notificationCount > 0 && !Settings.getInstance().isNotificationsMuted());
			screen.headerBar.setMargins3D(screen.headerBar.marginX, screen.headerBar.marginY, -1);
		} else if(((Viewport)screen.owner).height == 148) {
			// Compact layout: restarts the idle timer, turns on idle advance, hides and clears the
			// editor and bar, and forces list mode.
			screen.idleTimer.startTime = System.currentTimeMillis();
			screen.active = false;
			LevelFrame.setCompactMode(true);
			screen.headerBar.setSelected(true);
			screen.searchField.setHighlighted(false);
			screen.searchField.clear();
			screen.messageBar.setHighlighted(false);
			screen.searchField.setVisible(false);
			screen.messageBar.setVisible(false);
			screen.listMode = true;
			screen.headerBar.setMargins3D(screen.headerBar.marginX, screen.headerBar.marginY, -1);
		} else {
			LevelFrame.setCompactMode(false);
			if(screen.headerBar != null) {
				screen.headerBar.setSelected(false);
			}

			screen.searchField.setVisible(true);
			if(screen.headerBar != null) {
				screen.headerBar.setMargins3D(screen.headerBar.marginX, screen.headerBar.marginY, 3);
			}
		}

		// Positions are whole units shifted left 8: the bar's centre sits half its height below
		// minY, e.g. minY 0 and height 20 give 10, stored as 2560.
		screen.messageBar.setMargins3D(0, (((Viewport)screen.owner).minY + screen.messageBar.getNodeHeight() / 2) << 8, 2);
		if(screen.cardContainer != null) {
			// The editor sits its height plus 3 below the bar.
			screen.searchField.setMargins3D(0, screen.messageBar.marginY + ((screen.searchField.getNodeHeight() + 3) << 8), 2);
			if(screen.headerBar != null) {
				screen.headerBar.onEnter(screen.getScroller());
				screen.headerBar.setMargins(0, screen.topOffset << 8);
				// Cards start 74 below the header, so topOffset -32 puts them at 42 and -5 at 69.
				screen.cardContainer.setMargins(0, (44 + (screen.headerBar.marginY >> 8) + 30) << 8);
			}
		}

		if(screen.actionContainer != null) {
			screen.actionContainer.setMargins(0, (44 + (screen.headerBar.marginY >> 8) + 30) << 8);
		}

		// Every layout leaves the action container hidden and the card list shown.
		if(screen.actionContainer != null) {
			screen.actionContainer.setVisible(false);
		}

		if(screen.cardContainer != null) {
			screen.cardContainer.setVisible(true);
		}

	}

	/**
	 * Any stamp newer than lastSeenStamp requests a reload flagged as first load.
	 */
	public final void onTick(long stamp) {
		if(stamp > this.lastSeenStamp) {
			this.autoRefreshTimer.startTime = System.currentTimeMillis();
			this.firstLoad = true;
			this.reloadRequested = true;
		}

	}

	/**
	 * Rereads the refresh interval and reapplies the rule that the bar shows only with
	 * notifications, not muted, at height 200.
	 */
	public final void refreshTimers() {
		this.autoRefreshTimer.duration = (long)Settings.getInstance().getRefreshInterval() * 1000L;
		this.messageBar.setVisible(this.notificationCount > 0 && !Settings.getInstance().isNotificationsMuted() && ((Viewport)this.owner).height == 200);
	}

	/**
	 * Marks the screen shown and restarts the idle wait before the next advance.
	 */
	public final void onResume() {
		this.shown = true;
		this.headerBar.setHighlighted(true);
		this.idleTimer.startTime = System.currentTimeMillis();
		super.onResume();
	}

	public final void onStart() {
		this.shown = true;
		this.headerBar.setHighlighted(true);
		this.idleTimer.startTime = System.currentTimeMillis();
		super.onStart();
	}

	/**
	 * While paused, onTick skips all deferred work.
	 */
	public final void onPause() {
		this.shown = false;
		this.headerBar.setHighlighted(false);
		super.onPause();
	}

	/**
	 * Moves focus to the editor and rebinds commands if the highlighted bar just became hidden,
	 * then sets the bar text.
	 */
	public final void setNotificationCount(int count) {
		this.notificationCount = count;
		this.messageBar.setVisible(this.notificationCount > 0 && !Settings.getInstance().isNotificationsMuted() && ((Viewport)this.owner).height == 200);
		if(this.messageBar.isHighlighted() && !this.messageBar.isVisible()) {
			this.searchField.setHighlighted(true);
			super.unbindItem();
			super.bindItem();
		}

		MenuButton bar = this.messageBar;
		String template = Language.getString(209);
		// Replaces the first %d in string 209 with the count, e.g. 3.
		String text = TextRange.replaceFirst(template, "%d", String.valueOf(this.notificationCount));
		bar.setText(text);
	}

	/**
	 * Defers the editor rebuild to the next shown tick.
	 */
	protected final void onRefresh() {
		this.pendingRefresh = true;
	}

	/**
	 * Restarting pollTimer holds off automatic reload for its 500 window after input.
	 */
	public final void resetInput() {
		this.pollTimer.startTime = System.currentTimeMillis();
		if(this.searchField != null) {
			StatusEditor editor;
			if((editor = this.searchField).input != null) {
				editor.input.startEditing();
			}
		}

	}

	/**
	 * Clearing nextRepeatTime makes the next held key scroll immediately.
	 */
	private void resetScroll() {
		this.scrolling = false;
		this.nextRepeatTime = 0L;
	}

	/**
	 * A true change restarts the auto-refresh wait; false is ignored.
	 */
	public final void onChanged(boolean changed) {
		if(changed) {
			this.autoRefreshTimer.startTime = System.currentTimeMillis();
		}

	}
}
