package unnamed;

public interface TextFieldHost {
    void addListener(int n2, SelectionListener interactable2);

    void removeListener(int n2, SelectionListener interactable2);

    void setEnabled(boolean bl2);

    boolean isEditable();

    boolean isEmpty();

    boolean handleKey(KeyState keyState);

    void clear();

    boolean isValid();

    void refresh();

    void setVisible(boolean bl2);

    void dispose();
}
