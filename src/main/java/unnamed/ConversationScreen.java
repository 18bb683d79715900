/*
 * Shows one conversation (a ContentSource) as a list of IdleCommentRow entries. The list holds a
 * header row for the conversation, an optional likes row, a footer for loading more and filler
 * space. When the conversation accepts comments, a searchBar entry sits below the list and its
 * text is sent as a new comment. refreshMessages builds these parts lazily and inserts the next
 * page of up to 20 messages, counting them in loadedCount. onLoaded merges a CommentsRequest
 * result into the list, contactCache and conversation. Key handling and commands move focus
 * between list and entry, queue comment or like requests, and pop the page.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;

public final class ConversationScreen extends CommandItemScreen implements Lifecycle, RequestStatusListener {
    /**
     * Created by the first refreshMessages; its height is the owner height minus 24, minus the
     * entry height when there is one, plus 2.
     */
    IdleListSelector messageList;
    /**
     * Created only if the conversation accepts comments at the first refreshMessages; while it is
     * focused, keys go to it first and attachItem offers the send command.
     */
    private HostedItem searchBar;
    /**
     * Passed as the target to every comment, like and history request this screen creates.
     */
    public String contactName;
    /**
     * Must be set before refreshMessages; it supplies the comments, counts, likes and author id.
     */
    public ContentSource conversation;
    /**
     * canEdit decides whether an edit command is offered at all; isGroup then picks leave over
     * delete.
     */
    public boolean canEdit;
    public boolean isGroup;
    private IdleCommentRow headerEntry;
    public String ownId;
    public boolean hasLoaded = false;
    private CommentsRequest pendingRequest;
    private Command backCommand;
    private Command deleteCommand;
    private Command sendCommand;
    private Command viewCommand;
    /**
     * Maps user id to user object; the conversation author must already be present before the
     * first refreshMessages, because getName is called on that lookup.
     */
    public Hashtable contactCache;
    private Command leaveCommand;
    /**
     * Consumed by onResume, which clears it after re-enabling scrolling.
     */
    boolean needsRefresh = false;
    private Command placeholderCommand;
    private boolean showAvatars;
    private Command retryCommand;
    private LabelItem footerNotice;
    /**
     * Set after the first successful CommentsRequest; after that, retry pages through comments
     * already held instead of requesting them again.
     */
    private boolean historyLoaded = false;
    /**
     * Count of message rows inserted so far; it is also the next index into the comment vector.
     */
    private int loadedCount = 0;
    /**
     * Set by the retry command; it makes onLoaded trim the result and hand it to refreshMessages
     * instead of appending rows itself.
     */
    private boolean loadingOlder = false;
    private LikesRow likesRow;
    private ListEndItem listEnd;
    private ImageGridView titleBar;
    private LoadingIndicator busyIndicator;
    public AnimatedSprite roamingIcon;
    private ScrollingText statusLabel;

    public ConversationScreen(Viewport viewport, Screen parentScreen) {
        super(viewport, parentScreen);
        super.transition = 6;
        super.exitStyle = 7;
        super.animated = true;
        super.transitionTime = 500;
        this.setVisible(false);

        // If reading the user id fails, the stack trace is printed and ownId stays null.
        try {
            this.ownId = SessionHandler.getInstance().getUserId();
        } catch (ApiException e) {
            e.printStackTrace();
        }

        super.keepAlive = true;
        // The shared screens collection is locked and this screen is added only if it is not
        // already there.
        synchronized (this.screens) {
            if (this.screens.indexOf(this) < 0) {
                this.screens.addElement(this);
            }
        }

        ConversationScreen screen = this;
        screen.titleBar = new ImageGridView(screen.owner, ResourceRegistry.find("IdleTop"));
        screen.titleBar.setScroll(screen.owner.width, screen.titleBar.getRowCount());
        screen.titleBar.setAnchor(17);
        screen.titleBar.terminate();
        screen.addChild(screen.titleBar);
        screen.busyIndicator = new LoadingIndicator(screen.owner, screen.getScroller(), true);
        screen.addChild(screen.busyIndicator);
        screen.roamingIcon = new AnimatedSprite(screen.owner);
        screen.roamingIcon.setAnchor(3);
        screen.roamingIcon.terminate();
        screen.roamingIcon.setImage(CanvasUtil.loadImage("/roaming_icon.png"));
        screen.roamingIcon.setVisible(false);
        screen.addChild(screen.roamingIcon);
        screen.statusLabel = new ScrollingText(screen.owner, "", Fonts.text, Fonts.title, 16777215);
        screen.statusLabel.setAnchor(6);
        screen.statusLabel.terminate();
        screen.addChild(screen.statusLabel);
        // x and y are passed to setPosition3D shifted left by 8; the third argument is this
        // screen's y plus a small depth offset.
        ConversationScreen layoutTarget = this;
        if (layoutTarget.titleBar != null) {
            layoutTarget.titleBar.setScroll(layoutTarget.owner.width, layoutTarget.titleBar.getRowCount());
            layoutTarget.titleBar.setPosition3D(0, layoutTarget.owner.minY << 8, layoutTarget.y + 2);
        }

        if (layoutTarget.busyIndicator != null) {
            // Shift binds looser than minus, so the whole difference is shifted. Example: maxX 240
            // and indicator width 20 give (240 - 10 - 5) << 8 = 57600.
            layoutTarget.busyIndicator.setPosition3D(layoutTarget.owner.maxX - layoutTarget.busyIndicator.getWidth() / 2 - 5 << 8, layoutTarget.owner.minY + 12 << 8, layoutTarget.y + 3);
        }

        // The roaming icon sits just left of the avatar icon.
        if (layoutTarget.roamingIcon != null) {
            // Half of both widths plus 2, shifted by 8, is subtracted from busyIndicator.x, so the
            // busy indicator must be positioned before this line.
            layoutTarget.roamingIcon.setPosition3D(layoutTarget.busyIndicator.x - (layoutTarget.busyIndicator.getWidth() / 2 + layoutTarget.roamingIcon.getNodeWidth() / 2 + 2 << 8), layoutTarget.owner.minY + 12 << 8, layoutTarget.y + 3);
        }

        if (layoutTarget.statusLabel != null) {
            layoutTarget.statusLabel.setPosition3D(layoutTarget.owner.minX + 30 << 8, layoutTarget.owner.minY + 12 << 8, layoutTarget.y + 3);
        }

        // Avatars stay off until onStart calls setShowAvatars(true).
        this.showAvatars = false;
    }

    /**
     * Each call can add one page, so calling again after the first page continues from
     * loadedCount.
     */
    public final void refreshMessages() {
        // Records whether the entry was created in this call, so it is positioned, added and
        // focused only on that call.
        int searchBarCreated = 0;
        if (this.searchBar == null && this.conversation.canComment()) {
            this.searchBar = new HostedItem(this, this.owner, this.owner.width, Language.getString(25), Fonts.text, Fonts.text);
            this.searchBar.resetScroll();
            this.searchBar.terminate();
            searchBarCreated = 1;
        }

        if (this.messageList == null) {
            if (this.searchBar != null) {
                // Example: owner height 320 and entry height 40 give a list height of 320 - 24 -
                // 40 + 2 = 258.
                this.messageList = new IdleListSelector(this, this.owner, this.scrollBar, this.getScroller(), this.owner.height - 24 - this.searchBar.getNodeHeight() + 2);
            } else {
                this.messageList = new IdleListSelector(this, this.owner, this.scrollBar, this.getScroller(), this.owner.height - 24 + 2);
            }

            this.addChild(this.messageList.list.scrollBar);
            this.messageList.resize(24, this.messageList.scrollLimit);
        }

        // The filler row from an earlier call is passed to addItemScrolling with false before the
        // new page changes the list; its height is recomputed at the end.
        if (this.listEnd != null) {
            this.messageList.addItemScrolling(this.listEnd, false);
        }

        Vector messages = this.conversation.getComments();
        FacebookUser contact = (FacebookUser) this.contactCache.get(this.conversation.getAuthorId());
        // The header row is built once, and only then is the status label set to the author's
        // name.
        if (this.headerEntry == null) {
            this.headerEntry = new IdleCommentRow(this.messageList, this.owner, this.conversation, contact, this.showAvatars);
            this.messageList.addItem(this.headerEntry);
            this.setStatus(contact.getName(true));
        }

        if (this.likesRow == null) {
            this.likesRow = new LikesRow(this.owner, this.conversation.getLikes(), this.contactCache, this.conversation.getLikeCount());
            // The likes row goes at index 1, just below the header, and only when it has a
            // non-zero height.
            if (this.likesRow.getNodeHeight() > 0) {
                this.messageList.insertItem(this.likesRow, 1);
            }
        }

        // Any existing footer is passed to appendItem first; below, it is discarded and rebuilt
        // only while more messages remain.
        if (this.footerNotice != null) {
            this.messageList.appendItem(this.footerNotice);
        }

        // Messages are shown in pages of 20.
        if (this.loadedCount + 20 < this.conversation.getCommentCount() || messages.size() < this.conversation.getCommentCount()) {
            this.footerNotice = null;
            int remaining = this.conversation.getCommentCount() - this.loadedCount - 20;
            String label;
            // String 208 with 20 is used when more than a full page will remain after this one, or
            // when comments are only partly held and the total exceeds 20. Otherwise string 207
            // shows the total. Example: count 50 and loadedCount 0 give remaining 30 > 20, so
            // string 208 is used.
            if (messages.size() < this.conversation.getCommentCount() && this.conversation.getCommentCount() > 20 || remaining > 20) {
                label = TextRange.replaceFirst(Language.getString(208), "%d", String.valueOf(20));
            } else {
                label = TextRange.replaceFirst(Language.getString(207), "%d", String.valueOf(this.conversation.getCommentCount()));
            }
            this.footerNotice = new LabelItem(this, this.owner, label);
            // The footer goes at itemCount - loadedCount, directly above the message rows already
            // loaded.
            this.messageList.insertItem(this.footerNotice, this.messageList.getItemCount() - this.loadedCount);
        }

        if (messages.size() > 0) {
            this.messageList.lock();
            // end is capped at the vector size, so the last page can be short. Example:
            // loadedCount 40 with 45 messages inserts indices 40 to 44.
            int end = this.loadedCount + 20 < messages.size() ? this.loadedCount + 20 : messages.size();
            // insertAt is computed after the footer insert, so it points just below the footer.
            // Every row of this page goes to the same index, so later vector entries end up above
            // earlier ones.
            int insertAt = this.messageList.getItemCount() - this.loadedCount;

            for (int index = this.loadedCount; index < end; ++index) {
                StreamComment message = (StreamComment) messages.elementAt(index);
                FacebookUser sender = null;
                String from = message.getFrom();

                // The session's own user info takes precedence for the user's own messages.
                // Exceptions are swallowed, and the code falls back to contactCache, which may
                // give null.
                try {
                    if (SessionHandler.getInstance().getUserId().equals(from)) {
                        sender = SessionHandler.getInstance().getSessionInfo();
                    }
                } catch (Exception e) {
                }

                if (sender == null) {
                    sender = (FacebookUser) this.contactCache.get(message.getFrom());
                }

                // Rows from the conversation author get true as the last flag; all other rows get
                // false.
                if (message.getFrom().equals(this.conversation.getAuthorId())) {
                    this.messageList.insertItem(new IdleCommentRow(this.messageList, this.owner, message, sender, this.showAvatars, true), insertAt);
                } else {
                    this.messageList.insertItem(new IdleCommentRow(this.messageList, this.owner, message, sender, this.showAvatars, false), insertAt);
                }

                ++this.loadedCount;
            }

            this.messageList.unlock();
        }

        this.messageList.scrollToLast();
        // Only on the call that created the entry: it is centred vertically on the owner height,
        // added and focused, and the list selector is switched off.
        if (searchBarCreated != 0 && this.searchBar != null) {
            this.searchBar.setPosition(this.searchBar.x, this.owner.height / 2 - this.searchBar.getNodeHeight() / 2 << 8);
            this.addChild(this.searchBar);
            this.searchBar.setFocused(true);
            this.messageList.setSelectorActive(false);
            this.messageList.list.selectedItem.setFocused(false);
        }

        // When the list content is shorter than the space above the entry, listEnd is sized to the
        // gap and added. Example: height 320, entry 40 and content 150 give 320 - 24 - 40 - 150 =
        // 106.
        if (this.searchBar != null && this.messageList.list.scrollBar.getNodeHeight() < this.owner.height - 24 - this.searchBar.getNodeHeight()) {
            if (this.listEnd == null) {
                this.listEnd = new ListEndItem(this.owner);
            }

            this.listEnd.setLineCount(this.owner.height - 24 - this.searchBar.getNodeHeight() - this.messageList.list.scrollBar.getNodeHeight());
            this.messageList.addItem(this.listEnd);
        } else if (this.searchBar == null && this.messageList.list.scrollBar.getNodeHeight() < this.owner.height - 24) {
            if (this.listEnd == null) {
                this.listEnd = new ListEndItem(this.owner);
            }

            this.listEnd.setLineCount(this.owner.height - 24 - this.messageList.list.scrollBar.getNodeHeight());
            this.messageList.addItem(this.listEnd);
        }

    }

    public final void onHidden() {
    }

    /**
     * With the entry focused, code 4 returns focus to the list; otherwise a focused entry gets the
     * key first. An unhandled key moves focus to the entry on code 8 when the last row is
     * selected, or sends the entry text on code 16. Other keys reach the list only when the entry
     * is absent or unfocused.
     */
    public final void handleKey(KeyState event) {
        if (event.isActive(4) && this.searchBar != null && this.searchBar.focused) {
            this.searchBar.setFocused(false);
            this.messageList.setSelectorActive(true);
            this.messageList.scrollToLast();
            // With exitOnDone set, the item is unbound and bound again; attachItem picks the
            // command set from the entry's focus.
            if (super.exitOnDone) {
                this.unbindItem();
                this.bindItem();
                return;
            }
        } else if (this.searchBar == null || !this.searchBar.focused || !this.searchBar.handleKey(event)) {
            if (this.searchBar != null && event.isActive(8) && this.messageList != null && this.messageList.list.selectedIndex == this.messageList.getItemCount() - 1) {
                this.searchBar.setFocused(true);
                this.messageList.setSelectorActive(false);
                this.messageList.list.selectedItem.setFocused(false);
                if (super.exitOnDone) {
                    this.unbindItem();
                    this.bindItem();
                    return;
                }
            } else {
                // Sending needs a focused entry, no pending request and non-empty text; the page
                // is popped right after queuing, without waiting for a response.
                if (event.isActive(16) && this.searchBar != null && this.searchBar.focused && !this.isSending() && this.searchBar.getText().length() > 0) {
                    this.unbindItem();
                    this.sendMessage(this.searchBar.getText());
                    this.setShowAvatars(false);
                    IdlePageController.getInstance().popPageKeep();
                    return;
                }

                if (this.messageList != null && (this.searchBar == null || !this.searchBar.focused)) {
                    this.messageList.handleEvent(event);
                }
            }
        }

    }

    /**
     * pendingRequest is only assigned for the history CommentsRequest, so this reports whether
     * that request is in flight.
     */
    private boolean isSending() {
        return this.pendingRequest != null;
    }

    /**
     * Queues an AddCommentRequest at priority 25 that reports back to this screen. It then adds a
     * local StreamComment stamped with the current time in seconds, without waiting for the
     * response.
     */
    private void sendMessage(String message) {
        Request request;
        ((ApiRequest) (request = new AddCommentRequest(this, this.ownId, this.contactName, message))).priority = 25;
        request.setFilter(new SelectableFilter());
        SessionHandler.getInstance().addRequest(request);
        this.conversation.addComment(new StreamComment(message, "", this.ownId, System.currentTimeMillis() / 1000L));
    }

    /**
     * The pending marker is cleared only if it is this request; a code of 1 opens the settings
     * page.
     */
    public final void onFailed(Request request) {
        if (request == this.pendingRequest) {
            this.pendingRequest = null;
        }

        if (request.getCode() == 1) {
            PageController.getInstance().showSettings();
        }

    }

    /**
     * Only successful CommentsRequest results are used. In normal mode, rows are added for the
     * entries beyond the count the conversation already knows. In loadingOlder mode, the vector is
     * trimmed to that count and refreshMessages pages through it.
     */
    public final void onLoaded(Request request) {
        if (request == this.pendingRequest) {
            this.pendingRequest = null;
        }

        if (request.getCode() == 0 && request instanceof CommentsRequest) {
            this.historyLoaded = true;
            Vector comments = ((CommentsRequest) request).comments;
            Hashtable users = ((CommentsRequest) request).userCache;
            if (this.loadingOlder) {
                // Entries are dropped from the front until the size equals the known count.
                // Example: 25 comments with count 20 removes the first five.
                while (comments.size() > this.conversation.getCommentCount()) {
                    comments.removeElementAt(0);
                }
            } else {
                this.messageList.lock();
                if (this.listEnd != null) {
                    this.messageList.addItemScrolling(this.listEnd, false);
                }

                // Example: 25 comments with count 20 gives i from 4 down to 0. Five rows are
                // appended, with index 0 added last.
                for (int i = comments.size() - this.conversation.getCommentCount() - 1; i >= 0; --i) {
                    StreamComment message = (StreamComment) comments.elementAt(i);
                    FacebookUser sender = (FacebookUser) users.get(message.getFrom());
                    if (message.getFrom().equals(this.conversation.getAuthorId())) {
                        this.messageList.addItem(new IdleCommentRow(this.messageList, this.owner, message, sender, this.showAvatars, true));
                    } else {
                        this.messageList.addItem(new IdleCommentRow(this.messageList, this.owner, message, sender, this.showAvatars, false));
                    }

                    ++this.loadedCount;
                }

                // The filler is recomputed as in refreshMessages; the second branch also covers an
                // entry tall enough that the first test fails.
                if (this.searchBar != null && this.messageList.list.scrollBar.getNodeHeight() < this.owner.height - 24 - this.searchBar.getNodeHeight()) {
                    if (this.listEnd == null) {
                        this.listEnd = new ListEndItem(this.owner);
                    }

                    this.listEnd.setLineCount(this.owner.height - 24 - this.searchBar.getNodeHeight() - this.messageList.list.scrollBar.getNodeHeight());
                    this.messageList.addItem(this.listEnd);
                } else if (this.messageList.list.scrollBar.getNodeHeight() < this.owner.height - 24) {
                    if (this.listEnd == null) {
                        this.listEnd = new ListEndItem(this.owner);
                    }

                    this.listEnd.setLineCount(this.owner.height - 24 - this.messageList.list.scrollBar.getNodeHeight());
                    this.messageList.addItem(this.listEnd);
                }

                this.messageList.unlock();
                this.messageList.scrollToLast();
            }

            if (comments != null) {
                // The first user table becomes the cache itself. Later tables are merged entry by
                // entry, skipping null users and empty uids, with newer entries overwriting older
                // ones.
                if (this.contactCache == null) {
                    this.contactCache = users;
                } else {
                    Enumeration elements;
                    if (users != null && (elements = users.elements()) != null) {
                        while (elements.hasMoreElements()) {
                            FacebookUser user;
                            if ((user = (FacebookUser) elements.nextElement()) != null && user.getUid() != null && !user.getUid().equals("")) {
                                this.contactCache.put(user.getUid(), user);
                            }
                        }
                    }
                }

                // The conversation's comments are replaced only when the sizes differ, using the
                // vector size as the count and keeping the current canComment value.
                if (this.conversation.getComments().size() != comments.size()) {
                    this.conversation.setComments(comments, comments.size(), this.conversation.canComment());
                }
            }

            this.hasLoaded = true;
            // When at most one more page remains, the footer switches to string 207 with the
            // total. Example: count 35 and loadedCount 20 give 35 - 20 - 20 = -5, which is at most
            // 20.
            if (this.loadingOlder) {
                this.refreshMessages();
            } else if (this.conversation.getCommentCount() - this.loadedCount - 20 <= 20 && this.footerNotice != null) {
                String label = TextRange.replaceFirst(Language.getString(207), "%d", String.valueOf(this.conversation.getCommentCount()));
                this.footerNotice.label.setLabel(label);
            }
        }

    }

    /**
     * Before hasLoaded only the field changes, and rows built later read it. After that, every row
     * implementing IntCallback gets 0 when avatars are on and 1 when they are off.
     */
    private void setShowAvatars(boolean state) {
        this.showAvatars = state;
        if (!this.hasLoaded) {
            return;
        }

        if (this.messageList != null) {
            for (int i = 0; i < this.messageList.getItemCount(); ++i) {
                ListRow item;
                if ((item = this.messageList.getItem(i)) instanceof IntCallback) {
                    ((IntCallback) item).onChanged(state ? 0 : 1);
                }
            }
        }

    }

    /**
     * viewCommand's label depends on whether PageController reports online when the commands are
     * built; placeholderCommand has an empty label.
     */
    protected final void buildItem() {
        this.backCommand = new Command(Language.getString(115), 2, 0);
        this.sendCommand = new Command(Language.getString(119), 8, 0);
        this.deleteCommand = new Command(Language.getString(125), 8, 0);
        this.leaveCommand = new Command(Language.getString(139), 8, 0);
        if (PageController.getInstance().isOnline()) {
            this.viewCommand = new Command(Language.getString(123), 8, 0);
        } else {
            this.viewCommand = new Command(Language.getString(132), 8, 0);
        }

        this.placeholderCommand = new Command("", 8, 0);
        this.retryCommand = new Command(Language.getString(134), 8, 0);
    }

    /**
     * Adds back plus exactly one context command: send while the entry is focused, view on a
     * comment row with a non-empty ownerName, retry on a selected footer, otherwise the
     * placeholder. Editable conversations also get leave for groups or delete for others.
     */
    public final void attachItem(Screen screen) {
        screen.addCommand(this.backCommand);
        if (this.searchBar != null && this.searchBar.focused) {
            screen.addCommand(this.sendCommand);
        } else if (this.messageList != null && !this.messageList.list.isEmpty() && this.messageList.list.selectedItem instanceof IdleCommentRow && !"".equals(((IdleCommentRow) this.messageList.list.selectedItem).ownerName)) {
            screen.addCommand(this.viewCommand);
        } else if (this.footerNotice != null && this.footerNotice.selected) {
            screen.addCommand(this.retryCommand);
        } else {
            screen.addCommand(this.placeholderCommand);
        }

        if (this.canEdit) {
            if (this.isGroup) {
                screen.addCommand(this.leaveCommand);
            } else {
                screen.addCommand(this.deleteCommand);
            }
        }

    }

    /**
     * All seven commands are removed, whichever ones attachItem actually added.
     */
    public final void detachItem(Screen screen) {
        screen.removeCommand(this.backCommand);
        screen.removeCommand(this.viewCommand);
        screen.removeCommand(this.deleteCommand);
        screen.removeCommand(this.leaveCommand);
        screen.removeCommand(this.sendCommand);
        screen.removeCommand(this.placeholderCommand);
        screen.removeCommand(this.retryCommand);
    }

    public final void commandAction(Command command, Item item) {
        if (command.equals(this.backCommand)) {
            this.unbindItem();
            // Any history request in flight is cancelled before the avatars are reset and the page
            // is popped.
            if (this.pendingRequest != null) {
                SessionHandler.getInstance().removeRequest(this.pendingRequest);
                this.pendingRequest = null;
            }

            this.setShowAvatars(false);
            IdlePageController.getInstance().popPageKeep();
        } else if (command.equals(this.sendCommand)) {
            if (this.searchBar != null && this.searchBar.focused && !this.isSending() && this.searchBar.getText().length() > 0) {
                this.unbindItem();
                String text = this.searchBar.getText();
                this.sendMessage(text);
                this.setShowAvatars(false);
                IdlePageController.getInstance().popPageKeep();
            }
        } else if (command.equals(this.deleteCommand) || command.equals(this.leaveCommand)) {
            // Groups queue a RemoveLikeRequest and call removeLike for ownId; others queue an
            // AddLikeRequest and call addLike. Both requests have no listener and both update the
            // conversation locally at once.
            if (this.canEdit) {
                this.unbindItem();
                ConversationScreen screen;
                if ((screen = this).isGroup) {
                    Request request;
                    ((ApiRequest) (request = new RemoveLikeRequest(null, screen.ownId, screen.contactName))).priority = 25;
                    request.setFilter(new SelectableFilter());
                    SessionHandler.getInstance().addRequest(request);
                    screen.conversation.removeLike(screen.ownId, true);
                } else {
                    Request request;
                    ((ApiRequest) (request = new AddLikeRequest(null, screen.ownId, screen.contactName))).priority = 25;
                    request.setFilter(new SelectableFilter());
                    SessionHandler.getInstance().addRequest(request);
                    screen.conversation.addLike(screen.ownId);
                }

                this.setShowAvatars(false);
                IdlePageController.getInstance().popPageKeep();
            }
        } else if (command.equals(this.viewCommand) && !this.messageList.list.isEmpty()) {
            ListRow focused;
            // Only comment rows carry an ownerName to open; other selected rows are ignored.
            if ((focused = this.messageList.list.selectedItem) instanceof IdleCommentRow) {
                openProfile(((IdleCommentRow) focused).ownerName);
            }
        } else if (command.equals(this.retryCommand)) {
            // The first retry fetches the full history with a CommentsRequest tracked as
            // pendingRequest; once history is loaded, retry pages through the comments already
            // held.
            this.loadingOlder = true;
            if (!this.historyLoaded) {
                this.pendingRequest = new CommentsRequest(this, this.contactName);
                SessionHandler.getInstance().addRequest(this.pendingRequest);
            } else {
                this.refreshMessages();
            }
        }

    }

    public final void onResume() {
        // needsRefresh is consumed once: scrolling is re-enabled, this screen's scheduled tasks
        // are cancelled and a ListDisableTask is scheduled before the base resume runs.
        if (this.messageList != null && this.needsRefresh) {
            this.messageList.setScrollEnabled(true);
            this.needsRefresh = false;
            this.getScroller().cancelAll(this, false);
            this.getScroller().schedule(new ListDisableTask(this, this.owner), this);
        }

        super.onResume();
    }

    public final void onStop() {
        this.setStatus(null);
    }

    public final void onStart() {
        this.setShowAvatars(true);
    }

    public final void onTick() {
        if (this.searchBar != null) {
            this.searchBar.startEditing();
        }

    }

    protected final void onItemAction(int code) {
        // Code 0 cancels any history request and pops the page with a reset; other codes are
        // ignored.
        if (code == 0) {
            if (this.pendingRequest != null) {
                SessionHandler.getInstance().removeRequest(this.pendingRequest);
                this.pendingRequest = null;
            }

            IdlePageController.getInstance().popPageReset();
        }

    }

    private void setStatus(String status) {
        this.statusLabel.setText(status);
    }
}
