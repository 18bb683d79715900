package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* Shows a post with its comments, or the user's own stream, and lets the user add a comment,
* post a status update or like the post.
*/

public final class CommentScreen extends FramedWidget implements RequestStatusListener {

	/**
	* List of the status updates and comments.
	*/
	private ScrollableList list;

	/**
	* The maximum number of characters for the comments
	*/
	private int bufferSize;

	/**
	* Entry field for adding a comment.
	* If this member is null it means that the modify field is not available
	*/
	private TextInputPanel entryPanel;

	/**
	* Feed which is being viewed
	*/
	private String pageId;
	private FeedItem feed;

	/**
	* Cursor used to get the next batch of comments.
	*/
	private String commentCursor;

	/**
	* Boolean signifying whether we are viewing a single post or a profile's stream
	*/
	private boolean localOnly;

	/**
	* Status of comment screen being in reply mode or friends wall
	*/
	private int mode;

	/**
	* Boolean signifying whether the user has liked the post or not
	*/
	private boolean liked;

	private boolean moreAvailable;

	/**
	* User ID of the post. Can be either friend or page.
	*/
	public CommentScreen(Viewport viewport, String pageOwnerId) {
		// By default the screen shows one post in comment mode. Only when the page is the user's
		// own does it switch to mode 0 and the stream view. If the user id cannot be read,
		// ownUserId stays null.
		super(viewport, true);

		moreAvailable = false;
		bufferSize = 1024;
		actionPending = false;

		setActive(false);

		pageId = pageOwnerId;

		localOnly = true;
		mode = 1;
		transition = 0;
		exitStyle = 0;

		//check if is the same as self id, thus no need to disable "Friends Wall"
		try {
			ownUserId = SessionHandler.getInstance().getUserId();
			if(ownUserId.equals(pageId)) {
				mode = 0;
				localOnly = false;
			}
		} catch (ApiException ex) {
			ex.printStackTrace();
		}

		setTitle(Language.getString(23));
		setOpen(dirty);
	}

	/**
	* Private helper method to start loading the comments of the given post.
	*/
	private void requestComments(String commentsId) {
		pendingRequest = new CommentsRequest(this, commentsId);
		SessionHandler.getInstance().submit(pendingRequest);
	}

	/**
	* Helper method to construct and layout the UI.
	*/
	private void rebuildLayout() {

		//dispose the previous list
		if(list != null) {

			list.dispose();

			//unbind the list panel from this screen
			remove(list.view.panel, true);
			list = null;
		}

		//unbind the previous entry panel from this screen
		if(entryPanel != null) {
			remove(entryPanel.group, true);
			remove(entryPanel, true);
		}

		//get the next batch comment cursor
		commentCursor = (feed == null) ? null : feed.getPostId();

		moreAvailable = ((feed != null) && feed.likesAllowed);

		liked = (feed != null) && containsUserId(feed.likes, ownUserId);

		// Must come after the cursor, moreAvailable and liked are set, because the soft-key labels
		// depend on them.
		updateCommands();

		//recreate the UI items
		entryPanel = new TextInputPanel(owner, owner.width, Language.getString(25), Language.getString(22), bufferSize, Fonts.text, Fonts.text, 3);
		entryPanel.bindSoftKey(SoftKeyBar.instance(), Language.getString(119));
		entryPanel.terminate();

		//rebuild the layout
		list = new ScrollableList(owner, ((PaintableList)this).canvas, getContentX(), getContentY(), ((Viewport)owner).height - entryPanel.getHeight() - SoftKeyBar.instance().getHeight() - getContentY());
		add(list.view.panel);

		// Without a feed the list stays empty and the entry panel is never added to the screen.
		if(feed == null) {
			return;
		}

		//get the latest infos
		String authorId = feed.getUid();
		Vector commentsVector = feed.comments;
		Hashtable profileTable = feed.extras;
		postId = feed.getPostId();

		//init the user items list
		long serverTime = SessionHandler.getInstance().getServerTime();

		//add the post item
		postItem = new UserItem(owner, feed, serverTime, super.dirty, !localOnly);
		list.addItem(postItem);

		if(commentsVector.size() > 0) {
			// Comments are added from the last index to the first. Comments by the post's author
			// become UserItems; all others become GroupItems.
			for(int i = commentsVector.size() - 1; i >= 0; i--) {
				StreamComment message = (StreamComment) commentsVector.elementAt(i);
				if(message.getFrom().equals(authorId)) {
					list.addItem(new UserItem(owner, message, serverTime, profileTable, super.dirty, !localOnly));
				} else {
					list.addItem(new GroupItem(owner, message, super.dirty, serverTime, profileTable, localOnly));
				}
			}
		}

		list.layout();

		//position the entry panel
		entryPanel.setPosition(entryPanel.x, ((((Viewport)owner).height/2) - entryPanel.getHeight()/2 - SoftKeyBar.instance().getHeight()) << 8);
		entryPanel.group.terminate();
		entryPanel.group.setPosition(entryPanel.x, entryPanel.y);
		add(entryPanel.group);

		//rebind the entry panel
		addChild(entryPanel);

		entryPanel.setFocused(true);
		list.setSelectionVisible(false);
	}

	/**
	* Checks whether the given user, or an entry with an empty id, is among the likes.
	*/
	private static boolean containsUserId(Vector likes, String userId) {
		if(likes != null) {
			Enumeration elements = likes.elements();
			while(elements.hasMoreElements()) {
				String id = ((LikeEntry) elements.nextElement()).getUid();
				if(id.equals(userId) || id.equals("")) {
					return true;
				}
			}
		}
		return false;
	}

	public final void onIdle() {}

	public final void handleKey(KeyState state) {

		if(state.isPressed(4)) {
			if((entryPanel != null) && entryPanel.isFocused()) {
				entryPanel.setFocused(false);
				list.setSelectionVisible(true);
				list.layout();
				return;
			}
		}

		// A focused entry panel sees keys first; only keys it does not handle reach the list and
		// the commands.
		if((entryPanel == null) || !entryPanel.isFocused() || !entryPanel.handleKey(state)) {

			//moving down from the last item focuses the entry panel
			if(entryPanel != null && state.isPressed(8) && list != null && list.view.selectedIndex == list.getItemCount()-1) {
				entryPanel.setFocused(true);
				list.setSelectionVisible(false);
				return;
			}

			if((list == null) || !list.handleKey(state)) {

				if(state.isPressed(8388608)) {
					state.release(8388608);
					state.consume();
					close(true);
					return;
				}

				else if(state.isPressed(16)) {
					// Sending is ignored while any request is pending. The field is cleared before
					// submitting. Mode 0 posts even an empty text; mode 1 needs non-empty text.
					if(entryPanel != null && entryPanel.isFocused() && !isBusy()) {

						String text = entryPanel.getText();

						//clear the entry field
						entryPanel.setText("");

						switch (mode) {
							case 0: //Update mode
								if(text != null) {
									pendingRequest = new StatusUpdateRequest(this, text);
									SessionHandler.getInstance().submit(pendingRequest);
								}
								break;

							case 1: //Add comment mode
								if(text != null && !text.equals("")) {
									pendingRequest = new AddCommentRequest(this, ownUserId, postId, text);
									SessionHandler.getInstance().submit(pendingRequest);
								}
								break;
						}
						return;
					}
				}

				else if(state.isPressed(2097152)) {
					// In the stream view this key toggles modes. Entering reply mode needs a
					// cursor other than null or "0".
					if(!localOnly) {
						switch(mode) {
							case 0://friendswall
									if(commentCursor == null || commentCursor.equals("0")) {
										//end of request
									} else {
										setMode(1);
									}
								break;
							case 1://reply
								setMode(0);
								break;
						}
						return;
					} else if(moreAvailable && !actionPending) {
						// actionPending blocks a second like or unlike until onLoaded or onFailed
						// clears it.
						actionPending = true;
						if(liked) {
							pendingRequest = new RemoveLikeRequest(this, ownUserId, postId);
							SessionHandler.getInstance().submit(pendingRequest);
						} else {
							pendingRequest = new AddLikeRequest(this, ownUserId, postId);
							SessionHandler.getInstance().submit(pendingRequest);
						}
					}
				}
			}
		}
	}

	/**
	 * Requires entryPanel and list to exist, since both are used without checks.
	 */
	private void setMode(int mode) {
		this.mode = mode;
		switch(mode) {
			case 0: //Update mode
				entryPanel.applyText(Language.getString(113), true);
				entryPanel.setTitle(Language.getString(146));
				break;

			case 1: //Add comment mode
				entryPanel.applyText(Language.getString(25), true);
				entryPanel.setTitle(Language.getString(22));
				break;
		}
		updateCommands();
		list.layout();
	}

	public final void release() {
		super.release();

		if(list != null && list.view.isActive() && list.view.selectedItem != null) {
			list.view.selectedItem.setFocused(true);
		}
	}

	public final void updateCommands() {

		switch(mode) {
			case 0: //friends wall
				if(commentCursor == null || commentCursor.equals("0")) {
					SoftKeyBar.instance().setLabels("", "", Language.getString(115));
				} else {
					SoftKeyBar.instance().setLabels(Language.getString(119), "", Language.getString(115));
				}
				break;

			case 1: //reply
				if(localOnly) {
					String msg = "";
					if(moreAvailable) {
						if(liked) {
							msg = (Language.getString(139));
						} else {
							msg = (Language.getString(125));
						}
					}
					SoftKeyBar.instance().setLabels(msg, "", Language.getString(115));
				} else {
					SoftKeyBar.instance().setLabels(Language.getString(137), "", Language.getString(115));
				}
				break;
		}
	}

	public final void onFailed(Request request) {
		// Only the latest request is tracked; an older one finishing does not clear a newer
		// pendingRequest.
		if(request == pendingRequest) {
			pendingRequest = null;
		}
		if(request instanceof RemoveLikeRequest || request instanceof AddLikeRequest) {
			actionPending = false;
		}
	}

	public final void onLoaded(Request request) {
		if(request == pendingRequest) {
			pendingRequest = null;
		}
		if(request instanceof RemoveLikeRequest || request instanceof AddLikeRequest) {
			actionPending = false;
		}

		// Only results with code 0 change the screen.
		if(request.getCode() == 0) {

			if(request instanceof AddCommentRequest) {

				requestComments(((AddCommentRequest)request).result);

			} else if(request instanceof CommentsRequest) {

				Vector comments = ((CommentsRequest)request).comments;
				Hashtable users = ((CommentsRequest)request).userCache;

				if(comments != null && feed != null) {
					//merge the profile info in
					Hashtable    profiles = feed.extras;
					// If the feed has no profile table, it takes the loaded one whole. Otherwise
					// entries with a non-empty uid are added, replacing profiles with the same
					// uid.
					if(profiles == null) {
						feed.extras = users;
					} else {
						Enumeration elements = users == null ? null : users.elements();

						if(elements != null) {
							for(;elements.hasMoreElements();) {
								FacebookUser facebookUser = (FacebookUser) elements.nextElement();
								if(facebookUser != null && facebookUser.getUid() != null && !facebookUser.getUid().equals("")) {
									profiles.put(facebookUser.getUid(), facebookUser);
								}
							}
						}
					}

					//merge the comments in
					feed.setComments(comments, comments.size(), feed.commentsAllowed);

					//refresh the UI
					if(this.list != null) {
						remove(this.list.view.panel, true);
						this.list.dispose();
						this.list = null;
					}
				}
				//refresh the UI
				reloadPending = true;
				refreshPending = true;
			} else if(request instanceof StatusUpdateRequest) {
				pendingRequest = new FqlStreamLoader(this);
				SessionHandler.getInstance().submit(pendingRequest);
			} else if(request instanceof FqlStreamLoader) {
				feed = toFeedItem(((FqlStreamLoader) request).pageInfo, ((FqlStreamLoader) request).currentUser, ((FqlStreamLoader) request).usersById);
				rebuildLayout();
			} else if(request instanceof ProfileLoader) {
				feed = ((ProfileLoader) request).profile;

				//start the query of comments if needed
				Vector comments = feed == null ? null : feed.comments;
				if(comments != null && comments.size() > 0) {
					// The first comment's cid becomes the id for the comments request.
					requestComments(((StreamComment) comments.firstElement()).getCid());
				} else { //or just refresh the UI
					reloadPending = true;
					refreshPending = true;
				}
			} else if(request instanceof AddLikeRequest) {
				// The like shows at once: an entry built from an empty table is put at the front
				// and the reply count is raised.
				liked = true;
				Hashtable values = new Hashtable();
				postItem.replies.insertElementAt(new LikeEntry(values), 0);
				postItem.replyCount++;
				updateCommands();
				remove(list.view.panel, true);
				list.dispose();
				list = null;
				setOpen(dirty);
				list.layout();
				entryPanel.setFocused(false);
				entryPanel.setFocused(true);
				actionPending = false;
			} else if(request instanceof RemoveLikeRequest) {
				liked = false;
				this.postItem.removeReply(ownUserId, true);
				updateCommands();
				remove(list.view.panel, true);
				list.dispose();
				list = null;
				setOpen(dirty);
				list.layout();
				entryPanel.setFocused(false);
				entryPanel.setFocused(true);
				actionPending = false;
			}
		}
	}

	public final void onTick() {
		super.onTick();

		if(refreshPending) {
			refreshPending = false;
			setOpen(dirty);
		}
	}

	/**
	 * The user's own stream is built at once from session data. Any other page is loaded through
	 * ProfileLoader, and onLoaded continues from there.
	 */
	public final void load() {
		if(!localOnly) {
			feed = null;
			try {
				feed = toFeedItem(SessionHandler.getInstance().getConnectedInfo(), SessionHandler.getInstance().getSessionInfo(), SessionHandler.getInstance().getSessionParams());
			} catch (ApiException ex) {
				ex.printStackTrace();
			}
			rebuildLayout();
		} else {
			pendingRequest = new ProfileLoader(this, pageId);
			SessionHandler.getInstance().submit(pendingRequest);
		}
	}

	/**
	 * After the rebuild or load, every item implementing IntCallback gets 0 when the screen opens
	 * and 1 when it closes.
	 */
	public final void setOpen(boolean open) {
		super.setOpen(open);

		if(reloadPending) {
			rebuildLayout();
		} else {

			/* Refresh the profile list */
			if(open && list == null) {
				load();
			}
		}

		/* Resume the comment entries */
		if(list != null) {
			for(int i = 0; i < list.getItemCount(); i++) {
				ListRow item = list.getItem(i);
				if(item instanceof IntCallback) {
					((IntCallback)item).onChanged(open ? 0 : 1);
				}
			}
		}
	}

	public final void onHide() {
		if(entryPanel != null) {
			// Editing is cancelled before the base class hides the screen.
			entryPanel.cancelEditing();
		}
		super.onHide();
	}

	// The screen is shown (true) or hidden (false)
	public final void setDirty(boolean dirty) {
		super.setDirty(dirty);
		setOpen(dirty);
	}

	private void remove(LayoutNode node, boolean recursive) {
		removeChild(node, recursive);
	}

	/**
	* The user's latest status post as the status item the screen shows: the author's
	* name and picture, the text, the comments, the likes and the people in them.
	*/
	private static FeedItem toFeedItem(FeedPost post, FacebookUser author, Hashtable profiles) {
		// With no post the feed is null and the screen shows an empty list.
		if(post == null) {
			return null;
		}
		String id = post.getPostId();
		Hashtable values = new Hashtable();
		values.put("uid", post.getAuthorId());
		values.put("message", post.values.get("text"));
		// Keeps the part after the first '_'. Example: "123_456" gives "456". With no '_', indexOf
		// returns -1 and the whole id is kept.
		values.put("status_id", id.substring(id.indexOf('_') + 1));
		// Hashtable rejects null values, so optional fields are only put when present.
		if(post.values.get("time") != null) {
			values.put("time", post.values.get("time"));
		}
		if(author != null) {
			values.put("name", author.getName(true));
			if(author.getPicSquare() != null) {
				values.put("pic_square", author.getPicSquare());
			}
		}
		FeedItem item = new FeedItem(values);
		item.setComments(post.comments, post.commentCount, post.commentsAllowed);
		item.setLikes(post.likes, post.likeCount, post.likesAllowed);
		item.extras = profiles;
		return item;
	}

	private Request pendingRequest;

	private boolean isBusy() {
		return pendingRequest != null;
	}

	private boolean reloadPending;
	private boolean actionPending;
	private boolean refreshPending;

	private String ownUserId;
	private String postId;

	private UserItem postItem;
}
