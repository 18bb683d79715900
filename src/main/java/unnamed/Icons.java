/*
 * Loads the app's shared images once, when the class is first used, and keeps them as static
 * fields. Two lookups map an exact square avatar size of 32, 36 or 40 pixels to the matching
 * silhouette: one gives its resource path, the other the loaded image. Any other size, including
 * non-square ones, returns null from both.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Icons {
    public static final Image silhouette32 = CanvasUtil.loadImage("/silhouette_32.png");
    private static Image silhouette36 = CanvasUtil.loadImage("/silhouette_36.png");
    public static final Image silhouette40 = CanvasUtil.loadImage("/silhouette_40.png");
    public static final Image commentIcon = CanvasUtil.loadImage("/icon_comment.png");
    public static final Image messageIcon = CanvasUtil.loadImage("/icon_message.png");
    public static final Image friendRequestIcon = CanvasUtil.loadImage("/icon_friendrequest.png");
    public static final Image pokeIcon = CanvasUtil.loadImage("/icon_poke.png");
    public static final Image groupsIcon = CanvasUtil.loadImage("/icon_groups.png");
    public static final Image eventsIcon = CanvasUtil.loadImage("/icon_events.png");
    public static final Image phoneIcon = CanvasUtil.loadImage("/phone_green.png");
    public static final Image likeIcon = CanvasUtil.loadImage("/icon_like.png");
    public static final Image facebookSmallIcon = CanvasUtil.loadImage("/fb_icon_small.png");
    public static final Image newsIcon = CanvasUtil.loadImage("/menu_icon_news.png");
    public static final Image wallIcon = CanvasUtil.loadImage("/menu_icon_wall.png");
    public static final Image friendsIcon = CanvasUtil.loadImage("/menu_icon_friends.png");
    public static final Image photosIcon = CanvasUtil.loadImage("/menu_icon_photos.png");
    public static final Image notifIcon = CanvasUtil.loadImage("/menu_icon_notif.png");
    public static final Image inboxIcon = CanvasUtil.loadImage("/menu_icon_inbox.png");
    public static final Image infoIcon = CanvasUtil.loadImage("/menu_icon_info.png");
    public static final Image callIcon = CanvasUtil.loadImage("/menu_icon_call.png");
    public static final Image rememberSquare = CanvasUtil.loadImage("/remember_square.png");
    public static final Image rememberSquareLine = CanvasUtil.loadImage("/remember_square_line.png");

    /**
     * Must stay in step with getSilhouetteImage and the silhouette fields, which load these same
     * paths. 36 by 36 gives "/silhouette_36.png", and 36 by 40 gives null.
     */
    public static String getSilhouettePath(int width, int height) {
        if (width == 32 && height == 32) {
            return "/silhouette_32.png";
        }
        if (width == 36 && height == 36) {
            return "/silhouette_36.png";
        }
        if (width == 40 && height == 40) {
            return "/silhouette_40.png";
        }
        return null;
    }

    /**
     * Returns the preloaded instances, so callers share one Image per size instead of loading it
     * again.
     */
    public static Image getSilhouetteImage(int width, int height) {
        if (width == 32 && height == 32) {
            return silhouette32;
        }
        if (width == 36 && height == 36) {
            return silhouette36;
        }
        if (width == 40 && height == 40) {
            return silhouette40;
        }
        return null;
    }
}
