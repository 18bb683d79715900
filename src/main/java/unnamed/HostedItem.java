package unnamed;

final class HostedItem extends TextInputWidget {
    private final ConversationScreen screen;

    public HostedItem(ConversationScreen owner, Viewport view, int offset, String text,
        TextFont font, TextFont underline) {
        super(view, offset, text, font, underline);
        this.screen = owner;
    }

    public void startEditing() {
        super.startEditing();
    }

    /** ######### methods implementing the Item interface goes here ###### */
    public void setFocused(boolean focused) {
        super.setFocused(focused);

        if (focused) {
            CommandItemScreen menu = screen;

            menu.unbindItem();
            menu.bindItem();
        }
    }
}
