/*
 * Text-input widget that asks its owning conversation screen to unbind and then rebind an item
 * each time it gains focus. Losing focus is only passed on to the superclass.
 */
package unnamed;

final class HostedItem extends TextInputWidget {
    private final ConversationScreen screen;

    public HostedItem(ConversationScreen screen, Viewport view, int width, String text,
        TextFont font, TextFont fallback) {
        super(view, width, text, font, fallback);
        this.screen = screen;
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
