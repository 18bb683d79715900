package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/**
 * Issue 13 through the keys (HeadlessRun): on the Info tab of a profile, add
 * as friend (someone who is not a friend) and poke (a friend), each with its
 * confirm; the Wall tab's button opens the wall-to-wall screen, where a post
 * typed is sent and then shown on the wall; a poke notification is hidden.
 */
public class FriendActionsJobTest {
    /**
     * Negative codes are the device's codes for keys without a character, the same scheme as
     * HeadlessRun.DOWN and SELECT.
     */
    private static final int LEFT = -3;
    private static final int RIGHT = -4;
    private static final int RIGHT_SOFT_KEY = -7;

    @Test
    public void addsPokesWritesOnTheWallAndHidesAPoke() throws Exception {
        ApiTestServer.restartStandIn(); // the job changes the stand-in's state
        List<String> lines = HeadlessRun.runOnce(FriendActionsJobTest.class);
        assertEquals("100007", ApiTestServer.lastCall("facebook.friends.add").get("uid"));
        assertEquals("100002", ApiTestServer.lastCall("facebook.pokes.poke").get("uid"));
        assertEquals("100002", ApiTestServer.lastCall("facebook.wall.post").get("to"));
        assertTrue(lines.toString(), lines.contains("wall 'jump'"));
        assertEquals("100003", ApiTestServer.lastCall("facebook.pokes.hide").get("uid"));
    }

    // In the program's JVM
    public static void main(final String[] args) {
        HeadlessRun.exitAfter(new HeadlessRun.Steps() {
            public void run() throws Exception {
                HeadlessRun.start(args[0]);
                FeedPage home = HeadlessRun.login("erik@example.com", "secret");
                Thread.sleep(1000);
                infoButton("100007"); // Karin Strom: add as friend
                HeadlessRun.key(HeadlessRun.SELECT); // confirm
                infoButton("100002"); // Anna Berg: poke
                HeadlessRun.key(HeadlessRun.SELECT); // confirm
                // After the poke the current page is still 100002's profile on its Info tab (id
                // 1), so one Left reaches the Wall tab (id 0).
                MenuListScreen profile = tab(LEFT, 0);
                HeadlessRun.key(HeadlessRun.SELECT); // write on wall
                HeadlessRun.await(WallScreen.class);
                HeadlessRun.type('5', "jump"); // a digit opens the phone's text box (the default mode)
                HeadlessRun.key(HeadlessRun.SELECT);
                HeadlessRun.await(MenuListScreen.class);
                // Item 0 of the profile is its wall page; its list is read on each pass so the
                // loop sees the rows as they reload.
                ScrollableList wall = ((WallPage) profile.items.getActionAt(0)).contentView;
                // Polls every 100 ms, for up to 20 s, until the top wall row is a post with the
                // text just typed.
                for (long end = System.currentTimeMillis() + 20000; !(wall.getItem(0) instanceof PostRow)
                        || !((PostRow) wall.getItem(0)).post.getText().equals("jump"); Thread.sleep(100)) {
                    assertTrue("not on the wall", System.currentTimeMillis() < end);
                }
                System.out.println("wall 'jump'");
                // The right soft key leaves the profile for the home page.
                HeadlessRun.key(RIGHT_SOFT_KEY);
                HeadlessRun.await(FeedPage.class);
                // No sleep is needed here because each key() already takes about half a second.
                for (long end = System.currentTimeMillis() + 20000; home.items.getSelectedId() != 4;) {
                    assertTrue("not on the notifications tab", System.currentTimeMillis() < end);
                    HeadlessRun.key(RIGHT);
                }
                // The notification list has a selection only once it has rows.
                for (long end = System.currentTimeMillis() + 20000; home.thirdPanel.contentList.items.selectedIndex < 0;
                        Thread.sleep(100)) {
                    assertTrue("no notifications", System.currentTimeMillis() < end);
                }
                Thread.sleep(500);
                // The selected first row is not the one hidden; one Down reaches 100003's poke, as
                // the test asserts.
                HeadlessRun.key(HeadlessRun.DOWN); // Jonas Ek's poke
                HeadlessRun.key(HeadlessRun.SELECT);
                HeadlessRun.key(RIGHT); // hide (not poke back)
                HeadlessRun.key(HeadlessRun.SELECT);
                Thread.sleep(1500);
            }
        });
    }

    // Opens the profile on its Info tab and presses its first button
    private static void infoButton(String uid) throws Exception {
        PageController.getInstance().openSecondaryPage(uid, false);
        HeadlessRun.await(MenuListScreen.class);
        // A profile opens on its Wall tab (id 0); Right moves to Info (id 1).
        MenuListScreen profile = tab(RIGHT, 1);
        ProfileInfoScreen info = (ProfileInfoScreen) profile.items.getActionAt(1);
        // Waits for at least two rows with row 1 a button, so the first button is on screen before
        // SELECT.
        for (long end = System.currentTimeMillis() + 20000; info.contentList.getItemCount() < 2
                || !(info.contentList.getItem(1) instanceof MenuButton); Thread.sleep(100)) {
            assertTrue("no info", System.currentTimeMillis() < end); // the list is made anew on each load
        }
        Thread.sleep(500);
        HeadlessRun.key(HeadlessRun.SELECT);
        Thread.sleep(500);
    }

    // Moves to the profile's tab
    private static MenuListScreen tab(int key, int id) throws Exception {
        MenuListScreen profile = (MenuListScreen) PageController.getInstance().getCurrentScreen();
        for (long end = System.currentTimeMillis() + 20000; profile.items.getSelectedId() != id;) {
            assertTrue("not on tab " + id, System.currentTimeMillis() < end);
            HeadlessRun.key(key);
        }
        Thread.sleep(1000); // the tabs slide
        return profile;
    }
}
