package unnamed;

import java.util.Vector;

public interface ContentSource {
    String getName();

    void setItems(Vector items, int index, boolean refresh);

    void setListener(ChatMessage message);

    boolean isLoaded();

    int getCount();

    Vector getItems();

    boolean isSelected();

    int getIndex();

    Vector getChildren();

    void setLabel(String label);

    void setLabel(String label, boolean refresh);

    String getSubtitle();

    String getUrl();

    long getTimestamp();
}
