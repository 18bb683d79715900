package unnamed;

import java.util.Vector;

/**
 * Holds two object lists and hands out thread-safe copies of them.
 */
public final class ListSnapshots {
	/**
	 * IPanels
	 */
	Vector listA = new Vector();

	Vector listB = new Vector();

	/**
	 * Synch object to ensure thread-safe operations
	 */
	Object lock = new Object();

	public final Vector snapshotB() {
		final Vector listC;
		synchronized (lock) {
			final int aSize = listB.size();
			listC = new Vector(aSize);
			for (int aI = 0; aI < aSize; aI++) {
				listC.addElement(listB.elementAt(aI));
			}
		}
		return listC;
	}

	// Paint list ordered by layer
	public final Vector getScreens() {
		return snapshotB();
	}

	public final Vector snapshotA() {
		final Vector listC;
		synchronized (lock) {
			final int aSize = listA.size();
			listC = new Vector(aSize);
			for (int aI = 0; aI < aSize; aI++) {
				listC.addElement(listA.elementAt(aI));
			}
		}

		return listC;
	}
}
