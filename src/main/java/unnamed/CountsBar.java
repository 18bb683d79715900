/*
 * A Group that lays out two icon-and-number pairs, a comment icon with its count and a like icon
 * with its count, left to right in one row. setCount and setFooterCount each change one number and
 * then recompute all four margins as a chain. Each node's x margin is the previous node's margin
 * plus its width plus a 2-pixel gap, kept shifted left by 8 bits. The second set of fields refers
 * to the same four nodes.
 */
package unnamed;

final class CountsBar extends Group
{
    AnimatedSprite headerTitle;
    ScrollingText countLabel;
    AnimatedSprite footerTitle;
    ScrollingText footerCountLabel;
    // The same nodes under the names ChatBubble uses
    AnimatedSprite countIcon;
    ScrollingText countText;
    AnimatedSprite footerIcon;
    ScrollingText footerText;

    public CountsBar(final Viewport viewport)
    {
        super(viewport);
        this.headerTitle = new AnimatedSprite(super.owner, Icons.commentIcon);
        this.headerTitle.setAnchor(20);
        (this.countLabel = new ScrollingText(viewport)).setClipHeight(1);
        this.countLabel.setFont(Fonts.text);
        this.countLabel.setAnchor(20);
        this.countLabel.setTextColor(9671571);
        this.footerTitle = new AnimatedSprite(super.owner, Icons.likeIcon);
        this.footerTitle.setAnchor(20);
        (this.footerCountLabel = new ScrollingText(viewport)).setClipHeight(1);
        this.footerCountLabel.setFont(Fonts.text);
        this.footerCountLabel.setAnchor(20);
        this.footerCountLabel.setTextColor(9671571);
        // Both counts start at 0, which also gives the nodes their first positions.
        this.setCount(0);
        this.setFooterCount(0);
        this.addChild(this.footerTitle);
        this.addChild(this.footerCountLabel);
        this.addChild(this.headerTitle);
        this.addChild(this.countLabel);
        this.countIcon = this.headerTitle;
        this.countText = this.countLabel;
        this.footerIcon = this.footerTitle;
        this.footerText = this.footerCountLabel;
    }

    public final void setCount(final int n)
    {
        this.countLabel.setText(Integer.toString(n));
        this.headerTitle.setMargins(0, 0);
        // Example: an icon 16 wide puts the count at (16 + 2) << 8 = 4608; -512 is -2 << 8, which
        // raises each following node 2 pixels relative to the first icon.
        this.countLabel.setMargins(this.headerTitle.marginX + (this.headerTitle.getNodeWidth() + 2 << 8), -512);
        this.footerTitle.setMargins(this.countLabel.marginX + (this.countLabel.getNodeWidth() + 2 << 8), -512);
        this.footerCountLabel.setMargins(this.footerTitle.marginX + (this.footerTitle.getNodeWidth() + 2 << 8), -512);
    }

    public final void setFooterCount(final int n)
    {
        this.footerCountLabel.setText(Integer.toString(n));
        // All four margins are recomputed even though only the last label changed, so the chain
        // stays consistent in both setters.
        this.headerTitle.setMargins(0, 0);
        this.countLabel.setMargins(this.headerTitle.marginX + (this.headerTitle.getNodeWidth() + 2 << 8), -512);
        this.footerTitle.setMargins(this.countLabel.marginX + (this.countLabel.getNodeWidth() + 2 << 8), -512);
        this.footerCountLabel.setMargins(this.footerTitle.marginX + (this.footerTitle.getNodeWidth() + 2 << 8), -512);
    }
}
