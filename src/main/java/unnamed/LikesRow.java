package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The likes row of a post: the like icon, the number of likes and who likes
 * it ("You like this." when the user does). Its height is 0 without likes.
 */
public final class LikesRow extends BaseWidget {

    /**
     * @param likes the UserRequests of the likers
     * @param users uid to FacebookUser, for the names
     * @param likeCount the number of likes
     */
    public LikesRow(Viewport owner, Vector likes, Hashtable users, int likeCount) {
        super(owner);
        // Without likes the row has height 0 and no children.
        if (likeCount <= 0) {
            setSize(owner.width, 0);
            return;
        }
        String me = "";
        // If the user id can't be read, me stays empty and only an empty uid counts as the user.
        try {
            me = SessionHandler.getInstance().getUserId();
        } catch (ApiException e) {
        }
        String name = "";
        // Stops at the first like that yields a name; a null uid, or a uid missing from users, is
        // passed over.
        for (int i = 0; likes != null && i < likes.size() && name.length() == 0; i++) {
            LikeEntry like = (LikeEntry) likes.elementAt(i);
            String uid = like == null ? null : like.getUid();
            if (uid == null) {
                continue;
            }
            // An empty uid or the user's own uid shows string 198 instead of a name.
            if (uid.length() == 0 || uid.equals(me)) {
                name = Language.getString(198);
            } else if (users != null && users.get(uid) != null) {
                name = ((FacebookUser) users.get(uid)).getName(true);
            }
        }
        AnimatedSprite icon = new AnimatedSprite(owner, Icons.likeIcon);
        icon.setAnchor(6);
        // Minus binds tighter than the shift, so this is (8 - halfWidth) << 8: 8 pixels in from
        // the left, since margins count from the row's centre.
        icon.setMargins(8 - owner.halfWidth << 8, 0);
        addChild(icon);
        ScrollingText count = new ScrollingText(owner, Integer.toString(likeCount), Fonts.text, Fonts.text, 9671571);
        count.setAnchor(6);
        int x = 8 + icon.getNodeWidth() + 4 - owner.halfWidth;
        count.setMargins(x << 8, 0);
        addChild(count);
        String text = name.length() > 0 ? name + " " + Language.getString(43) : Language.getString(43);
        ScrollingText label = new ScrollingText(owner, CanvasUtil.highlightMatches(text, new String[] { name }, "#515151"),
                Fonts.text, Fonts.text, 9671571);
        label.setWrapOptions(true, true);
        label.setAnchor(6);
        x += count.getNodeWidth() + 4;
        // The label fills the rest up to 8 pixels from the right edge: halfWidth 120 and x -80
        // give a clip width of 192.
        label.setClipWidth(owner.halfWidth - 8 - x);
        label.setClipHeight(1);
        label.setMargins(x << 8, 0);
        addChild(label);
        // Height follows the icon and count, not the label, plus 8 pixels.
        setSize(owner.width, Math.max(icon.getNodeHeight(), count.getNodeHeight()) + 8);
    }

    public final boolean isSelectable() {
        return false;
    }
}
