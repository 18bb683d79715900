/*
 * Lazily created singleton that keeps StateListeners in insertion order and passes a boolean to
 * each of them.
 */
package unnamed;

import java.util.Vector;

public final class ListenerRegistry {
    private static ListenerRegistry instance = null;

	private Vector listeners;

	private ListenerRegistry() {
		listeners = new Vector();
	}

	public static ListenerRegistry getInstance() {
		if(instance == null) {
			instance = new ListenerRegistry();
		}

		return instance;
	}

	public final void addListener(final StateListener listener) {
		// Duplicates are allowed: a listener added twice is notified twice, and removeListener
		// drops only one occurrence.
		listeners.addElement(listener);
	}

	public final void removeListener(final StateListener listener) {
		listeners.removeElement(listener);
	}

	public final void notifyListeners(final boolean enabled) {
		// Listeners are called in the order they were added.
		for (int i = 0; i < listeners.size(); i++) {
			((StateListener)listeners.elementAt(i)).onChanged(enabled);
		}
	}
}
