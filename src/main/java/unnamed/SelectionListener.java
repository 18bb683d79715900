package unnamed;

public interface SelectionListener {
    void onItemAdded(TextFieldHost textField);

    void onDataChanged();

    void onItemUpdated(TextFieldHost textField, boolean emptyAction);
}
