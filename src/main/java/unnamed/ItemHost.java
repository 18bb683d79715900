/*
 * Contract for a container of ListRow items that reports count, selection, visibility and enabled
 * state, and forwards key input.
 */
package unnamed;

public interface ItemHost {
    void setChild(ImageGridView item);
    int getCount();
    ListRow getItem(int index);
    Group getParentItem();
    void setFlag(int layoutFlags, boolean gap);
    boolean handleKey(KeyState keyState);
    boolean isVisible();
    boolean isEnabled();
    void refresh();
    int getSelectedIndex();
    void addItem(ListRow item);
}
