/*
 * Callback interface for item additions, data changes and item updates on a TabPage.
 */
package unnamed;

public interface SelectionListener {
    void onItemAdded(TabPage textField);

    void onDataChanged();

    void onItemUpdated(TabPage textField, boolean emptyAction);
}
