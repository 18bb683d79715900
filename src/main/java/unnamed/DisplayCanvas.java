package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class DisplayCanvas extends Canvas implements KeyMapper {
	private GameLoop gameLoop;

	public DisplayCanvas(GameLoop gl) {
		this.gameLoop = gl;
		// Full screen before the first size is read: MicroEmulator keeps that size until the canvas is shown
		setFullScreenMode(true);
	}

	public final void keyPressed(int keyCode) {
		gameLoop.pressKey(keyCode, true);
	}

	public final void keyReleased(int keyCode) {
		gameLoop.releaseKey(keyCode, true);
	}

	protected final void keyRepeated(int keyCode) {
		gameLoop.repeatKey(keyCode);
	}

	public final void showNotify() {
		gameLoop.resumeAfterDelay();
	}

	public final void hideNotify() {
		// MicroEmulator sends this late when the canvas is set current twice in a row: it is shown again by then
		if (isShown()) {
			return;
		}
		gameLoop.stop();
	}

	public final void paint(Graphics g) {
		// Painting holds the game loop's monitor, so code synchronized on the same loop cannot
		// change the panels mid-paint.
		synchronized (gameLoop) {
			Vector screens;
			// A null screen list paints nothing.
			int count = (screens = gameLoop.panelLists.getScreens()) == null ? 0 : screens.size();

			for (int i = 0; i < count; i++) {
				Panel panel;
				if ((panel = (Panel) screens.elementAt(i)).isActive() && panel.isVisible()) {
					// A panel that throws is skipped so the panels after it still paint.
					try {
						panel.paint(g);
					} catch (Throwable e) {
					}
				}
			}
		}
	}

	protected final void sizeChanged(int w, int h) {
		gameLoop.updateSize();
	}
}
