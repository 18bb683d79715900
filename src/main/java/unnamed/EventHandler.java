package unnamed;

public interface EventHandler {
	void onEvent(ListEntry entry);
}
