/*
 * Builds the idle-screen context, attaches its screen to the display and creates the
 * IdlePageController singleton. It then registers with the page controller, so page-state keys 1
 * to 4 show the menu, hide it, show the list or show the exit page. Other keys are ignored.
 */
package unnamed;

import com.sonyericsson.lcdui.IdleItem;

import javax.microedition.lcdui.Display;

public final class IdleSetup implements PageStateListener {
	
	public Context idleScreen;
	private Display display;
	
	public IdleSetup(Display display, PageController parent) {
		this.display = display;
		
		idleScreen = new Context(210);
		idleScreen.init();
		idleScreen.getRoot().reset();

		idleScreen.screen.display = this.display;
		IdleItem.setOnDisplay(this.display, idleScreen.screen);
		// The instance is created before registration, so getInstance() is ready when
		// onPageStateChanged first runs.
		IdlePageController.createInstance(idleScreen);
		
		parent.addListener(this);
	}

	public void onPageStateChanged(int key) {
		if (key == 1) {
			IdlePageController.getInstance().showMenu();
		}
		else if(key == 2){
		    IdlePageController.getInstance().hideMenu();
		}
		else if(key == 3){
			IdlePageController.getInstance().showList();
		}
		else if(key == 4){
			IdlePageController.getInstance().showExitPage();
		}
	}
}
