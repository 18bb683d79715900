package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public interface SessionState {
    boolean isConnected();

    Vector getFriends();

    Hashtable getExtras();

    void setParams(Hashtable paramsTable);

    String getName();

    long getTimestamp();

    String getStatus();

    String getToken();

    String[] getPermissions();

    String getUserId();

    Vector getItems();

    void setToken(String token);

    void setToken(String token, boolean fromExpiry);

    boolean isLoggedIn();

    boolean isOffline();

    void setCallback(ChatMessage callbackMessage);

    void setItems(Vector itemsVector);

    String getSelected();

    Album getPaging();

    int getCount();

    int getRetryCount();

    String getTitle();
}
