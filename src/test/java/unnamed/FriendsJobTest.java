package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/**
 * Issue 12 through the keys (HeadlessRun): a friend's Info tab scrolls its
 * rows into view with Down and back with Up (which moves the focus once the
 * selected row is in view), the friends tab lists the friends
 * the friend cache read from the stand-in, the name typed filters them, the
 * call key on a friend's row sends an SMS to the friend's number, the friend
 * selected opens the profile, and its call tab dials the number (both through
 * the platform).
 */
public class FriendsJobTest {
    /**
     * Key codes as the device sends them; DOWN and SELECT come from HeadlessRun.
     */
    private static final int UP = -1;
    private static final int RIGHT = -4;
    private static final int LEFT_SOFT_KEY = -6;
    private static final int RIGHT_SOFT_KEY = -7;
    private static final int CALL_KEY = -10;

    @Test
    public void listsFiltersAndCallsAFriend() throws Exception {
        List<String> lines = HeadlessRun.runOnce(FriendsJobTest.class);
        assertTrue(lines.toString(), lines.contains("info: Up with the selected row in view selects Poke true"));
        assertTrue(lines.toString(), lines.contains("info: Down shows the last row true, Up the top true"));
        assertTrue(lines.toString(), lines.contains("friends at the top true"));
        assertTrue(lines.toString(), lines.contains("friends 4, 'm' 1"));
        assertTrue(lines.toString(), lines.contains("profile 100004"));
        // MicroEmulator shows each platform request
        assertTrue(lines.toString(), lines.toString().contains("tel:+4640100004"));
        assertTrue(lines.toString(), lines.toString().contains("smsto:+4640100004"));
    }

    // In the program's JVM
    public static void main(final String[] args) {
        HeadlessRun.exitAfter(new HeadlessRun.Steps() {
            public void run() throws Exception {
                HeadlessRun.start(args[0]);
                FeedPage home = HeadlessRun.login("erik@example.com", "secret");
                // Presses Right until the friends tab (id 2) is selected, rather than a fixed
                // count, because a press can be lost.
                for (long end = System.currentTimeMillis() + 20000; home.items.getSelectedId() != 2;) {
                    assertTrue("not on the friends tab", System.currentTimeMillis() < end);
                    HeadlessRun.key(RIGHT); // lost while the tab bar still moves
                }
                StreamScreen friends = (StreamScreen) home.items.getActionAt(2);
                // awaitRows returns the count even on time-out, so a wrong number shows up in the
                // printed line the test checks.
                int all = awaitRows(friends, 4);
                // This wait and the one for the Info rows below have no time limit of their own;
                // only the parent's 120 s wait ends them.
                while (friends.contentView.items.selectedIndex < 0) {
                    Thread.sleep(100); // the tab focuses its view switch when shown
                }
                Thread.sleep(500);
                System.out.println("friends at the top " + (friends.contentView.scrollPos == friends.contentView.minScroll));
                // From the view switch, one Down reaches the name field and a second reaches the
                // first friend's row.
                HeadlessRun.key(HeadlessRun.DOWN);
                HeadlessRun.key(HeadlessRun.DOWN);
                HeadlessRun.key(HeadlessRun.SELECT); // Anna Berg's profile, her Info tab scrolls its rows
                MenuListScreen anna = (MenuListScreen) HeadlessRun.await(MenuListScreen.class);
                HeadlessRun.key(RIGHT);
                BaseScreen info = (BaseScreen) anna.items.getActionAt(1);
                // Row 15 is the last of the 16 rows awaited; both references are taken before any
                // scrolling.
                while (info.contentList.getItemCount() < 16) {
                    Thread.sleep(100);
                }
                Thread.sleep(1000);
                ListRow top = info.contentList.getItem(0), last = info.contentList.getItem(15);
                HeadlessRun.key(HeadlessRun.DOWN); // Send message
                HeadlessRun.key(HeadlessRun.DOWN); // a row on, Send message still in view
                // With Send message still in view, Up moves the focus instead of scrolling, and is
                // expected to land on the first selectable row.
                HeadlessRun.key(UP);
                System.out.println("info: Up with the selected row in view selects Poke "
                        + (info.contentList.items.selectedIndex == info.contentList.items.firstSelectable));
                // Fifteen presses are enough to reach the last row from wherever the focus starts.
                for (int i = 0; i < 15; i++) {
                    HeadlessRun.key(HeadlessRun.DOWN);
                }
                boolean down = ((LayoutNode) last).isVisible() && !((LayoutNode) top).isVisible();
                for (int i = 0; i < 15; i++) {
                    HeadlessRun.key(UP);
                }
                System.out.println("info: Down shows the last row " + down + ", Up the top "
                        + (((LayoutNode) top).isVisible() && !((LayoutNode) last).isVisible()));
                HeadlessRun.key(RIGHT_SOFT_KEY); // back to the friends
                HeadlessRun.await(FeedPage.class);
                HeadlessRun.key(HeadlessRun.DOWN); // from the view switch to the name field
                // A digit key on the name field opens the phone's text box; "m" is expected to
                // leave one friend.
                HeadlessRun.type('6', "m");
                int filtered = awaitRows(friends, 1);
                System.out.println("friends " + all + ", 'm' " + filtered);
                // Down moves from the name field to the only remaining row.
                HeadlessRun.key(HeadlessRun.DOWN);
                HeadlessRun.key(CALL_KEY); // the friend's numbers
                HeadlessRun.key(LEFT_SOFT_KEY); // SMS to the first
                HeadlessRun.key(RIGHT_SOFT_KEY);
                HeadlessRun.key(HeadlessRun.SELECT);
                MenuListScreen profile = (MenuListScreen) HeadlessRun.await(MenuListScreen.class);
                // The title is the friend's uid, 100004, the same friend whose number +4640100004
                // the test expects in the tel: and smsto: requests.
                System.out.println("profile " + profile.title);
                // Three Rights move from the Wall tab to the Call tab.
                for (int i = 0; i < 3; i++) {
                    HeadlessRun.key(RIGHT); // Wall, Info, Photos, Call
                    Thread.sleep(500);
                }
                HeadlessRun.key(HeadlessRun.SELECT); // the numbers
                HeadlessRun.key(HeadlessRun.SELECT); // call the first
                Thread.sleep(500);
            }
        });
    }

    // Waits until the tab shows this many friend rows
    private static int awaitRows(StreamScreen friends, int count) throws InterruptedException {
        // Counts only FriendRow items, since the list also holds rows of other types.
        for (long end = System.currentTimeMillis() + 20000;; Thread.sleep(100)) {
            int rows = 0;
            for (int i = 0; i < friends.contentView.getItemCount(); i++) {
                rows += friends.contentView.getItem(i) instanceof FriendRow ? 1 : 0;
            }
            if (rows == count || System.currentTimeMillis() > end) {
                return rows;
            }
        }
    }
}
