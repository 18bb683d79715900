/*
 * Contract for a page that keeps SelectionListeners per direction value and handles keys, content,
 * validation, visibility and disposal.
 */
package unnamed;

public interface TabPage {
    void addListener(int direction, SelectionListener listener);

    void removeListener(int direction, SelectionListener listener);

    void setEnabled(boolean enabled);

    boolean isEditable();

    boolean isEmpty();

    boolean handleKey(KeyState keyState);

    void clear();

    boolean isValid();

    void refresh();

    void setVisible(boolean visible);

    void dispose();
}
