/*
 * Lays out a header 64 pixels high with a 50×50 picture on the left, taken from the profile URL or
 * a silhouette when it is empty. The name sits beside the picture. When callId is non-empty, up to
 * two wrapped lines of it appear just below the name. Horizontal margins are measured from the
 * centre, so halfWidth is subtracted.
 */
package unnamed;

/**
 * The head of a profile page: the user's picture, name and current status.
 */
public final class ProfileHeader extends BaseWidget {

    public ProfileHeader(Viewport owner, ContactProfile profile) {
        super(owner);
        PhotoWidget picture;
        if (profile.pictureUrl != null && profile.pictureUrl.length() > 0) {
            picture = new PhotoWidget(owner, profile.pictureUrl, 0, null, false, 50, 50);
        } else {
            picture = new PhotoWidget(owner, Icons.getSilhouetteImage(50, 50));
        }
        picture.setAlignment(20);
        picture.setMargins(8 - owner.halfWidth << 8, -28 << 8);
        addChild(picture);
        // With halfWidth 120, x is -50 and the text width is 190.
        int x = 8 + 56 + 6 - owner.halfWidth;
        int width = owner.halfWidth - 8 - x;
        ScrollingText name = new ScrollingText(owner, profile.format, Fonts.title, Fonts.title, 0);
        name.setAnchor(20);
        name.setClipWidth(width);
        name.setClipHeight(1);
        name.setMargins(x << 8, -28 << 8);
        addChild(name);
        if (profile.callId != null && profile.callId.length() > 0) {
            ScrollingText status = new ScrollingText(owner, profile.callId, Fonts.text, Fonts.text, 9671571);
            status.setAnchor(20);
            status.setWrap(true);
            status.setClipWidth(width);
            status.setClipHeight(2);
            status.setMargins(x << 8, (-28 + name.getNodeHeight() + 2) << 8);
            addChild(status);
        }
        setSize(owner.width, 64);
    }

    public final boolean isSelectable() {
        return false;
    }
}
