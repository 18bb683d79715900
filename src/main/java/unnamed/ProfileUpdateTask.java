/*
 * When run, reads a feed card's post and the profiles attached to it. It finds the author, falling
 * back to the session's user when the author id is the signed-in user's. It then binds all of it
 * to the feed screen's header bar and shows that bar.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Shows the post of a news feed card in the header of the feed screen: its
 * author, text, counts and time.
 */
public final class ProfileUpdateTask extends Task {
    private final IdleFeedScreen screen;
    private final LevelFrame card;

    public ProfileUpdateTask(IdleFeedScreen screen, Viewport owner, LevelFrame card) {
        super(owner);
        this.screen = screen;
        this.card = card;
    }

    public final void execute() {
        FeedPost post = card.getAllChildren();
        if (post == null) {
            return;
        }
        Hashtable profiles = card.getItemMetadata();
        FacebookUser author = profiles == null ? null : (FacebookUser) profiles.get(post.getAuthorId());
        if (author == null) {
            try {
                if (post.getAuthorId().equals(SessionHandler.getInstance().getUserId())) {
                    author = SessionHandler.getInstance().getSessionInfo();
                }
            } catch (ApiException e) {
            }
        }
        // When the card has no profiles, an empty table is passed, so bind always gets a table.
        screen.headerBar.bind(post, author, profiles == null ? new Hashtable() : profiles, card.getExtraData());
        screen.headerBar.setContentShown(true);
    }
}
