package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Shows the image of a sprite translucent and back.
 */
public final class SpriteAlpha {
    // sprite -> { image shown before, translucent image }
    private static Hashtable originals = new Hashtable();

    private SpriteAlpha() {
    }

    /** Shows the sprite's image with the given alpha (0 to 255). */
    public static void setImageAlpha(AnimatedSprite sprite, int alpha) {
        if (sprite == null) {
            return;
        }
        synchronized (originals) {
            Image[] pair = (Image[]) originals.get(sprite);
            Image image = sprite.getImage();
            // If the sprite still shows the translucent image of an earlier call, start again from
            // the stored one, so alphas do not stack.
            if (pair != null && image == pair[1]) {
                image = pair[0];
            }
            if (image == null) {
                return;
            }
            TintedImage tinted = new TintedImage();
            tinted.setSource(image);
            tinted.setAlpha(alpha);
            Image translucent = tinted.getImage();
            // The stored image stays the one shown before the first call.
            originals.put(sprite, new Image[] { image, translucent });
            sprite.setImage(translucent);
        }
    }

    /** Shows the sprite's image as it was before setImageAlpha. */
    public static void clearImageAlpha(AnimatedSprite sprite) {
        if (sprite == null) {
            return;
        }
        synchronized (originals) {
            Image[] pair = (Image[]) originals.remove(sprite);
            // Restores only while the sprite still shows the translucent image; an image set since
            // then is kept.
            if (pair != null && sprite.getImage() == pair[1]) {
                sprite.setImage(pair[0]);
            }
        }
    }
}
