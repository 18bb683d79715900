package unnamed;

import com.sonyericsson.fb.FbMIDlet;

/**
 * Shown while the saved session is taken up again at start: the login
 * background with the busy indicator. The controller goes on to the home
 * page, or to the login screen when the session has expired; after another
 * failure it shows a notice, and back here the session is tried again.
 */
public final class AutoLoginScreen extends AppScreen {
    private BackgroundScreen loginBackground;
    private AnimatedSprite loginHeader;
    private GrayShade shade;
    private LoadingIndicator busyIndicator;
    private boolean started = false;

    public AutoLoginScreen(Viewport viewport) {
        super(viewport, (byte) 0);
    }

    public final void buildLayout() {
        // Zoom enter; animated makes onAppear use the effect.
        super.transition = 1;
        animated = true;
        loginBackground = new BackgroundScreen(viewport);
        // The background is not a child of this page, so release destroys it separately.
        loginBackground.activate();
        loginHeader = new AnimatedSprite(viewport, CanvasUtil.loadImage("/login_header.png"));
        loginHeader.setAnchor(17);
        // The y position is in 8.8 fixed point, like all positions.
        loginHeader.setPosition(0, ((Viewport) viewport).minY << 8);
        addChild(loginHeader);
        shade = new GrayShade(viewport);
        addChild(shade);
        busyIndicator = new LoadingIndicator(viewport, getContainer(), false);
        addChild(busyIndicator);
        SoftKeyBar.getInstance().setSoftKeys("", "", Language.getString(121));
    }

    public final void handleKey(KeyState keyState) {
        // This key state exits the whole application, not only this screen.
        if (keyState.isPressed(8388608)) {
            ((AppMidlet) FbMIDlet.getInstance()).exit();
        }
    }

    // Back from a failure notice: try once more
    public final void onResume() {
        // Clearing the flag makes the next tick start a new attempt.
        started = false;
    }

    public final void onTick() {
        super.onTick();
        // onTick runs every frame; the flag keeps it to one DisconnectThread per attempt.
        if (!started) {
            started = true;
            new DisconnectThread().start();
        }
    }

    public final void release() {
        // The background is destroyed before the children are detached and the fields cleared.
        if (loginBackground != null) {
            loginBackground.destroy();
            loginBackground = null;
        }
        detachAll();
        loginHeader = null;
        shade = null;
        busyIndicator = null;
        super.release();
    }
}
