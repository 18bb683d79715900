package unnamed;

public interface NavigationListener {
    // navigation control

	void onPrevious();
    void onNext();
    void onReload();
    void onHome();
    void onExit();
}
