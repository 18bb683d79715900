package unnamed;

final class UploadProgressBar extends Tween
{
    private final ConversationHolder owner;
    
    UploadProgressBar(final ConversationHolder owner, final Viewport viewport, final int n) {
        super(viewport, -150, n, 250, 32);
        this.owner = owner;
    }
    
    public final void execute() {
        this.owner.conversation.searchBar.setPosition(0, ((Task)this).indices[0] << 8);
        if (((Task)this).indices[0] > -50) {
            this.owner.conversation.searchBar.setVisible(true);
        }
    }
    
    public final void onFinish() {
        this.owner.conversation.loadingIndicator = null;
        this.owner.conversation.contactName.setPosition(0, this.owner.conversation.messageList << 8);
        final ProfileUpdateTask task = new ProfileUpdateTask(this.owner.conversation, ((LayoutNode)this.owner.conversation).viewport, this.owner.conversation.getCurrentId());
        ((Panel)this.owner.conversation).getScroller().enqueue(task, this.owner.conversation.contactCache);
    }
}
