package unnamed;

public interface KeyListener {
    void onKeyAction(int mask);
}
