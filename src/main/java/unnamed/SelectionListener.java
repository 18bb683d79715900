package unnamed;

public interface SelectionListener {
    void onItemAdded(TextFieldHost position);

    void onDataChanged();

    void onItemUpdated(TextFieldHost position, boolean bl2);
}
