package unnamed;

/**
 * Callbacks for navigating to profile, friend requests, messages, groups and events.
 */
public interface NavigationListener {
    // navigation control

	void openProfile();
    void openFriendRequests();
    void openMessages();
    void openGroups();
    void openEvents();
}
