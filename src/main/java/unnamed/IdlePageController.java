/*
 * Singleton that drives the stand-by pages: a menu page, a feed list page, a conversation detail
 * page, and the roaming and exit notices. Each change of page goes through switchPage, which hides
 * and deactivates the current page and shows and activates the new one. pushPage and popPage keep
 * a stack of earlier pages, so a notice or detail view can return to what lay under it. The
 * controller also reacts to lifecycle states, accelerometer shakes and tilts, and the roaming
 * answer, which it stores in Settings. createInstance must run once before getInstance is called,
 * and the constructor registers the instance as a listener on the Context.
 */
package unnamed;

import com.sonyericsson.fb.FbMIDlet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class IdlePageController implements FlagListener, Trigger, ButtonListener, AccelerometerListener, LifecycleListener {
    private CommandItemScreen currentPage = null;
    private MenuPage menuPage = null;
    private RoamingPrompt roamingPage = null;
    private IdleFeedScreen listPage = null;
    private ConversationScreen detailPage = null;
    private Context context = null;
    /**
     * Holds the pages left by showDetail, showExitPage and showRoamingDialog, newest last; popPage
     * returns to the last one.
     */
    private Vector pageStack = new Vector();
    private static volatile IdlePageController instance = null;
    private boolean tiltEnabled = false;

    /**
     * Throws on a second call, so the controller and its listener registration exist only once.
     */
    public static void createInstance(Context context) {
        if(instance != null) {
            throw new RuntimeException("IdleItemPageController.createInstance(): Instance already created!");
        } else {
            instance = new IdlePageController(context);
        }
    }

    /**
     * Throws, rather than returning null, when createInstance has not run.
     */
    public static IdlePageController getInstance() {
        if(instance == null) {
            throw new RuntimeException("IdleItemPageController.getInstance(): Instance not created!");
        } else {
            return instance;
        }
    }

    // Whether the stand-by screen is in use
    public static boolean isCreated() {
        return instance != null;
    }

    public final Context getContext() {
        return this.context;
    }

    /**
     * The menu page is made once and reused; switchPage does nothing if it is already the current
     * page.
     */
    public final void showMenu() {
        if(this.menuPage == null) {
            this.menuPage = new MenuPage(this.context, this.context.viewport);
        }

        this.switchPage(this.menuPage, false);
        this.menuPage.setActive(true);
    }

    /**
     * Creates and shows the menu first if it does not exist, so the deactivation always has a page
     * to act on.
     */
    public final void hideMenu() {
        if(this.menuPage == null) {
            this.showMenu();
        }

        this.menuPage.setActive(false);
    }

    /**
     * Builds a fresh feed screen on each call and starts loading it, but does not show it; fire
     * switches to it later.
     */
    public final void showList() {
        this.listPage = new IdleFeedScreen(this.context, this.context.viewport);
        IdleFeedScreen list;
        (list = this.listPage).dataSource = this;
        list.refreshFeed();
    }

    /**
     * Expects both showMenu and showList to have run, since it dereferences the menu page and
     * switches to the list page. It drops the menu, so the next showMenu builds a new one.
     */
    public final void fire() {
        this.menuPage.closed = true;
        this.menuPage = null;
        this.switchPage(this.listPage, false);
    }

    public final void showDetail(ContentSource conversation, Hashtable contactCache, long timestamp) {
        synchronized(this) {
            // The current page goes on the stack so that popPage can return to it.
            this.pushPage(this.currentPage);
        }

        this.detailPage = new ConversationScreen(this.context, this.context.viewport);
        ConversationScreen detail;
        (detail = this.detailPage).conversation = conversation;
        detail.canEdit = conversation.canLike();
        detail.isGroup = false;
        Enumeration children = detail.conversation.getLikes().elements();

        while(children.hasMoreElements()) {
            Object child = children.nextElement();
            // isGroup turns true when any like entry's uid equals the screen's ownId or is empty.
            // Entries of other types are skipped.
            if(child instanceof LikeEntry && (((LikeEntry)child).getUid().equals(detail.ownId) || ((LikeEntry)child).getUid().equals(""))) {
                detail.isGroup = true;
                break;
            }
        }

        detail.contactName = detail.conversation.getPostId();
        detail.contactCache = contactCache;
        // hasLoaded is set before refreshMessages, and the screen is then shown on top of the page
        // just pushed.
        detail.hasLoaded = true;
        detail.refreshMessages();
        this.switchPage(this.detailPage, true);
    }

    public final void popPageReset() {
        this.popPage(true);
    }

    public final void popPageKeep() {
        this.popPage(false);
    }

    private synchronized void switchPage(CommandItemScreen page, boolean onTop) {
        if(page != this.currentPage) {
            CommandItemScreen previous = this.currentPage;
            // A page shown on top with a nonzero transition is lifted above the current one. With
            // the current page at layer 20 and the new one at 15, the new page moves to 30. Pages
            // with transition 0 keep their layer.
            if(onTop && this.currentPage != null && page.getLayer() <= this.currentPage.getLayer() + 10 && page.transition != 0) {
                page.setLayer(this.currentPage.getLayer() + 10);
            }

            page.beginShow();
            if(this.currentPage != null) {
                this.currentPage.beginShow();
                this.currentPage.endShow();
            }

            if(!page.isActive()) {
                page.getAllChildren();
            }

            if(this.currentPage != null && this.currentPage.animated && !page.instant) {
                int previousFocus = this.currentPage.exitStyle;
                // When shown on top and the current exit style is neither 0 nor 1, the current
                // page hides with style 0 or 1, chosen to match the new page's transition. It then
                // gets its old style back, unless hide changed it. For example, style 2 under a
                // new page with transition 3 hides with style 1 and returns to 2.
                if(onTop && previousFocus != 0 && previousFocus != 1) {
                    int focus = page.transition == 0?0:1;
                    this.currentPage.exitStyle = focus;
                    this.currentPage.hide();
                    if(this.currentPage.exitStyle == focus) {
                        this.currentPage.exitStyle = previousFocus;
                    }
                } else {
                    this.currentPage.hide();
                }
            }

            if(page.animated) {
                page.resume();
            } else {
                page.pause();
            }

            // The page shown takes the standby item's commands and listener from the page left
            if(previous != null) {
                previous.setActive(false);
            }

            page.setActive(true);
            this.currentPage = page;
            // Leaving the roaming prompt unanswered hides it and, while the accept state is still
            // 0, opens a new prompt over the page just shown. onRoamingAnswer clears roamingPage
            // before popping, so an answered prompt skips this.
            if(previous == this.roamingPage && this.roamingPage != null) {
                this.roamingPage.hide();
                this.roamingPage = null;
                if(PageController.getInstance().getAcceptState() == 0) {
                    this.showRoamingDialog();
                }
            }

        }
    }

    /**
     * Pages not yet built, or lacking the matching widget, are skipped.
     */
    private void setRoamingVisible(boolean visible) {
        ConversationScreen detail;
        if(this.detailPage != null && (detail = this.detailPage).roamingIcon != null) {
            detail.roamingIcon.setVisible(visible);
        }

        IdleFeedScreen list;
        if(this.listPage != null && (list = this.listPage).headerBar != null) {
            list.headerBar.setRoaming(visible);
        }

        MenuPage menu;
        if(this.menuPage != null && (menu = this.menuPage).menuButton != null) {
            menu.menuButton.setVisible(visible);
        }

    }

    /**
     * The menu is shown first, so it is the page pushed beneath the notice; onResult handles the
     * notice's answer.
     */
    public final synchronized void showExitPage() {
        this.showMenu();
        this.setRoamingVisible(true);
        this.pushPage(this.currentPage);
        this.switchPage(new StandbyNoticeScreen(this.context, Language.getString(29), this), true);
    }

    /**
     * Does nothing while a prompt is already up, so repeated calls do not stack prompts.
     */
    public final synchronized void showRoamingDialog() {
        if(this.roamingPage != null) {
            return;
        }

        this.setRoamingVisible(true);
        this.pushPage(this.currentPage);
        this.roamingPage = new RoamingPrompt(this.context, Language.getString(93), this);
        this.switchPage(this.roamingPage, true);
    }

    public final synchronized void onRoamingAnswer(boolean accepted) {
        // Accepting stores 1 and hides the roaming indicators; declining stores 2 and keeps them
        // visible. popPage then returns to the page under the prompt.
        this.setRoamingVisible(!accepted);
        this.roamingPage = null;
        Settings.getInstance().setRoamingAcceptState(accepted?1:2);
        this.popPage(false);
    }

    public final void onChanged(boolean changed) {
        FbMIDlet.getInstance().answerRoaming(changed);
    }

    /**
     * Hides the notice, lets the context prepare, waits one second, then exits the MIDlet. An
     * interrupted wait just exits sooner.
     */
    public final void onResult(NoticeScreen button) {
        button.hide();
        this.context.prepareExit();

        try {
            Thread.sleep(1000L);
        } catch(InterruptedException e) {
            ;
        }

        FbMIDlet.getInstance().exit();
    }

    /**
     * A null page is ignored, so pushing before any page is shown leaves the stack unchanged.
     */
    private void pushPage(AppScreen page) {
        if(page == null) {
            return;
        }

        synchronized(this.pageStack) {
            this.pageStack.addElement(page);
        }
    }

    private synchronized void popPage(boolean reset) {
        synchronized(this.pageStack) {
            // An empty stack leaves the current page in place.
            if(!this.pageStack.isEmpty()) {
                if(this.currentPage != null) {
                    this.currentPage.closed = true;
                    // With reset, the leaving page exits with style 0, and the page returned to
                    // uses transition 0.
                    if(reset) {
                        this.currentPage.exitStyle = 0;
                    }
                }

                CommandItemScreen previous = (CommandItemScreen)this.pageStack.lastElement();
                this.pageStack.removeElementAt(this.pageStack.size() - 1);
                if(reset) {
                    previous.transition = 0;
                }

                // Shown not on top, so switchPage leaves the layers as they are.
                this.switchPage(previous, false);
            }

        }
    }

    public final void onAcceleration(int tilt, int movement, boolean shaken) {
        // A shake clears input on whatever page is current, while holding the controller lock.
        if(shaken) {
            synchronized(this) {
                AppScreen page;
                if((page = this.currentPage) != null) {
                    page.clearInput();
                }
            }
        }

        if(this.tiltEnabled) {
            IdleFeedScreen list;
            if((list = this.listPage) != null) {
                list.keyState = tilt;
                // Scrolling turns on when bit 4 is set in both movement and tilt, or bit 8 is set
                // in both. For example, movement 4 with tilt 5 qualifies. Scrolling is never
                // turned off here.
                if((movement & 4) != 0 && (tilt & 4) != 0 || (movement & 8) != 0 && (tilt & 8) != 0) {

                    list.scrolling = true;
                }
            }

        }
    }

    /**
     * Creates the context's listener vector when it is absent, then adds this controller to it.
     */
    private IdlePageController(Context context) {
        this.context = context;
        if(this.context.listeners == null) {
            this.context.listeners = new Vector();
        }

        this.context.listeners.addElement(this);
    }

    public final void onStateChanged(int state) {
        // State 0 shuts the context down and stops accelerometer events. States 1 and 2 both
        // refresh the accelerometer setting, and state 1 also reapplies the stored language and
        // resumes the list and detail pages. Other values do nothing.
        if(state == 0) {
            this.context.shutdown();
            AccelerometerMonitor.getInstance().removeListener(this);
        } else {
            String mode;
            if(state == 1) {
                // A null setting or "off" leaves the listener unregistered. Tilt handling is on
                // only for "tilt" or "both", compared case-insensitively.
                if((mode = FacebookSettings.getInstance().getAccelerometer()) != null && !mode.equalsIgnoreCase("off")) {
                    AccelerometerMonitor.getInstance().addListener(this);
                }

                this.tiltEnabled = mode != null && (mode.equalsIgnoreCase("tilt") || mode.equalsIgnoreCase("both"));

                String startPage;
                if((startPage = Settings.getInstance().getLanguage()) != null) {
                    PageController.getInstance().applyLanguage(startPage, false);
                }

                if(this.listPage != null) {
                    this.listPage.resetInput();
                }

                if(this.detailPage != null) {
                    this.detailPage.onTick();
                }
            } else if(state == 2) {
                if((mode = FacebookSettings.getInstance().getAccelerometer()) != null && !mode.equalsIgnoreCase("off")) {
                    AccelerometerMonitor.getInstance().addListener(this);
                }

                this.tiltEnabled = mode != null && (mode.equalsIgnoreCase("tilt") || mode.equalsIgnoreCase("both"));
            }
        }

    }

    public final void clearScrollFlag() {
        if(this.listPage != null) {
            this.listPage.reloadPending = false;
        }
    }

    public final void stopTimer() {
        if(this.context != null) {
            this.context.viewport.stopTimer();
        }
    }

    /**
     * Only stops the viewport timer.
     */
    public final void finish() {
        this.stopTimer();
    }

    /**
     * Unlike showMenu, an existing menu is reactivated without switching pages.
     */
    public final void reshowMenu() {
        if(this.menuPage == null) {
            this.showMenu();
        }

        this.menuPage.setActive(true);
    }
}
