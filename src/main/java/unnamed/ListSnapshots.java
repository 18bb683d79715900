package unnamed;

import java.util.Vector;

/**
 * Holds two object lists and hands out thread-safe copies of them.
 */
public final class ListSnapshots {
	/**
	 * IPanels
	 */
	Vector byPosition = new Vector();

	Vector byLayer = new Vector();

	/**
	 * Synch object to ensure thread-safe operations
	 */
	Object lock = new Object();

	/**
	 * The copy is made under the lock, so callers can iterate it while other threads change the
	 * list. The elements themselves are shared, not copied.
	 */
	public final Vector snapshotByLayer() {
		final Vector listC;
		synchronized (lock) {
			final int aSize = byLayer.size();
			listC = new Vector(aSize);
			for (int aI = 0; aI < aSize; aI++) {
				listC.addElement(byLayer.elementAt(aI));
			}
		}
		return listC;
	}

	// Paint list ordered by layer
	public final Vector getScreens() {
		return snapshotByLayer();
	}

	public final Vector snapshotByPosition() {
		final Vector listC;
		synchronized (lock) {
			final int aSize = byPosition.size();
			listC = new Vector(aSize);
			for (int aI = 0; aI < aSize; aI++) {
				listC.addElement(byPosition.elementAt(aI));
			}
		}

		return listC;
	}
}
