/*
 * Tween with no per-step work; its only effect is to disable the owning conversation screen's
 * message list when it finishes.
 */
package unnamed;

final class ListDisableTask extends Tween
{
    private final ConversationScreen owner;
    
    ListDisableTask(final ConversationScreen owner, final Viewport viewport) {
        super(viewport, 0, 0, 0, 1000, 0);
        this.owner = owner;
    }
    
    public final void execute() {
    }
    
    public final void onFinish() {
        this.owner.messageList.setEnabled(false);
    }
}
