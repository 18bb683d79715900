/*
 * Grows a chat bubble's background from nothing toward 210 by 88 as the progress value t nears 256
 * and slides it up to offset 0. On finish it fixes the final size and offset and shows the
 * bubble's content.
 */
package unnamed;

final class BubblePopAnimation extends Tween {
    private final ChatBubble owner;

    BubblePopAnimation(ChatBubble owner, Viewport viewport) {
        super(viewport, 0, 256, 250, 0);
        this.owner = owner;
    }

    public final void execute() {
        int t = indices[0];

        int bubbleWidth = (t * 210) / 256;
        int bubbleHeight = (t * 88) / 256;

        // The background stays hidden until both scaled sizes reach its fixed tile width and
        // height.
        if (bubbleWidth >= ChatBubble.getBackground(owner).tiles.fixedSecond
                && bubbleHeight >= ChatBubble.getBackground(owner).tiles.fixedFirst) {
            ChatBubble.getBackground(owner).setActive(true);
            ChatBubble.getBackground(owner).setSize(bubbleWidth, bubbleHeight);
        } else {
            ChatBubble.getBackground(owner).setActive(false);
        }

        // Falls linearly from 18944 at t 0 to 0 at t 256, so t 128 gives 9472.
        int offsetY = t * -18944 / 256 + 18944;
        ChatBubble.getBackground(owner).setOffset(0, offsetY);
    }

    public final void onFinish() {
        ChatBubble.getBackground(owner).setSize(210, 88);
        ChatBubble.getBackground(owner).setOffset(0, 0);
        owner.setContentShown(true);
    }
}
