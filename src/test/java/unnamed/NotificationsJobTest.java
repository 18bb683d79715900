package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/**
 * Issue 14 through the keys (HeadlessRun): the notifications tab lists the
 * stand-in's five notifications; the friend request is confirmed, the group
 * invitation ignored and the event invitation declined in their dialogs, each
 * row goes and the tab's count follows; the message row leads to the inbox.
 */
public class NotificationsJobTest {
    private static final int UP = -1;
    private static final int RIGHT = -4;

    @Test
    public void answersTheInvitationsAndOpensTheInbox() throws Exception {
        try {
            // The answers change the server's data, so the test starts from the seed and restores
            // it afterwards for the other tests.
            ApiTestServer.restartStandIn();
            List<String> lines = HeadlessRun.runOnce(NotificationsJobTest.class);
            assertTrue(lines.toString(), lines.contains("rows 5, count 5"));
            assertEquals("100006", ApiTestServer.lastCall("facebook.friends.confirm").get("uid"));
            assertEquals("1", ApiTestServer.lastCall("facebook.friends.confirm").get("confirm"));
            assertEquals("3001", ApiTestServer.lastCall("facebook.groups.join").get("gid"));
            assertEquals("0", ApiTestServer.lastCall("facebook.groups.join").get("confirm"));
            assertEquals("4001", ApiTestServer.lastCall("facebook.events.rsvp").get("eid"));
            assertEquals("declined", ApiTestServer.lastCall("facebook.events.rsvp").get("rsvp_status"));
            assertTrue(lines.toString(), lines.contains("rows 2, count 2"));
            assertTrue(lines.toString(), lines.contains("tab 5"));
        } finally {
            ApiTestServer.restartStandIn();
        }
    }

    // In the program's JVM
    public static void main(final String[] args) {
        HeadlessRun.exitAfter(new HeadlessRun.Steps() {
            public void run() throws Exception {
                HeadlessRun.start(args[0]);
                FeedPage home = HeadlessRun.login("erik@example.com", "secret");
                PageController.getInstance().navigateTo(4, true);
                // Waits up to 20 s for all five rows and for the tab's transition to end.
                for (long end = System.currentTimeMillis() + 20000; rows(home) < 5 || home.items.isInTransition();) {
                    assertTrue("no notifications", System.currentTimeMillis() < end);
                    Thread.sleep(100);
                }
                Thread.sleep(1000); // the list is made anew once more after the load
                System.out.println("rows " + rows(home) + ", count " + home.selectedIndex);
                // Two rows down is the friend request. The answers press no further keys, because
                // each next invitation takes the removed row's place.
                HeadlessRun.key(HeadlessRun.DOWN);
                HeadlessRun.key(HeadlessRun.DOWN);
                answer(home, false, 4); // friend request: confirm
                answer(home, true, 3); // group invitation: ignore
                answer(home, true, 2); // event invitation: declined
                System.out.println("rows " + rows(home) + ", count " + home.selectedIndex);
                // Two rows up from the remaining rows is the message row; the test expects tab id
                // 5 after selecting it.
                HeadlessRun.key(UP);
                HeadlessRun.key(UP);
                HeadlessRun.key(HeadlessRun.SELECT);
                Thread.sleep(1000);
                System.out.println("tab " + home.items.getSelectedId());
            }
        });
    }

    // Opens the selected row's dialog and picks its first or second option
    static void answer(FeedPage home, boolean second, int left) throws Exception {
        HeadlessRun.key(HeadlessRun.SELECT);
        // Gives the dialog time to open before RIGHT moves to its second option.
        Thread.sleep(500);
        if (second) {
            HeadlessRun.key(RIGHT);
        }
        HeadlessRun.key(HeadlessRun.SELECT);
        // Done once the count drops to left: from 5 to 4, 3 and 2 across the three answers.
        for (long end = System.currentTimeMillis() + 10000; rows(home) != left;) {
            assertTrue("row not gone", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    // The rows of the notifications tab (its list is made anew on each load)
    static int rows(FeedPage home) {
        return home.thirdPanel.contentList.getItemCount();
    }
}
