package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/**
 * Issue 11 through the keys (HeadlessRun): a status typed in the user's status detail
 * screen (CommentScreen of the user) is published and the screen is laid out again with
 * one entry panel; a status typed in the phone's text box of
 * the news tab's what's-on-your-mind box is published, and the home page's
 * title and the news list show it as the stand-in reads it back; the status
 * detail screen sent empty clears it; a friend's status
 * detail shows her status once it is loaded and is gone after Back.
 */
public class StatusJobTest {
    /**
     * Key code used here for Back.
     */
    private static final int RIGHT_SOFT_KEY = -7;

    @Test
    public void publishesAndClearsTheStatus() throws Exception {
        // Every step runs in one program JVM, so the lines come from a single run.
        List<String> lines = HeadlessRun.runOnce(StatusJobTest.class);
        assertEquals("jump", ApiTestServer.lastCall("facebook.stream.publish").get("message"));
        assertTrue(lines.toString(), lines.contains("title 'jump', first post 'jump'"));
        // clear=1 is expected from sending the status detail empty.
        assertEquals("1", ApiTestServer.lastCall("facebook.users.setStatus").get("clear"));
        assertTrue(lines.toString(), lines.contains("entry panels after the update: 1"));
        assertTrue(lines.toString(), lines.contains("title ''"));
        assertTrue(lines.toString(), lines.contains("status of Anna Berg: Back from the mountains"));
        assertTrue(lines.toString(), lines.contains("status detail still drawn after Back: false"));
    }

    // In the program's JVM
    public static void main(final String[] args) {
        HeadlessRun.exitAfter(new HeadlessRun.Steps() {
            public void run() throws Exception {
                HeadlessRun.start(args[0]);
                FeedPage home = HeadlessRun.login("erik@example.com", "secret");
                // Opening the text page with the user's own id gives the own status detail.
                PageController.getInstance().openTextPage(SessionHandler.getInstance().getUserId());
                CommentScreen own = (CommentScreen) HeadlessRun.await(CommentScreen.class);
                HeadlessRun.type('5', "hop");
                HeadlessRun.key(HeadlessRun.SELECT);
                for (long end = System.currentTimeMillis() + 20000; !"hop".equals(SessionHandler.getInstance().getConnectedInfo().getText());) {
                    assertTrue("status not set", System.currentTimeMillis() < end);
                    Thread.sleep(100);
                }
                Thread.sleep(500); // the detail is laid out again
                int panels = 0;
                // Exactly one TextInputPanel is expected after the layout, not a second one added
                // next to the first.
                for (int i = 0; i < own.children.size(); i++) {
                    panels += own.children.elementAt(i) instanceof TextInputPanel ? 1 : 0;
                }
                System.out.println("entry panels after the update: " + panels);
                HeadlessRun.key(RIGHT_SOFT_KEY);
                HeadlessRun.await(FeedPage.class);
                HeadlessRun.type('5', "jump"); // a digit opens the phone's text box (the default mode)
                HeadlessRun.key(HeadlessRun.SELECT);
                ListRow first = null;
                // first starts as null, so the loop body reads the row before the condition can
                // pass.
                for (long end = System.currentTimeMillis() + 20000; !(first instanceof PostRow)
                        || !((PostRow) first).post.getText().equals("jump");) {
                    assertTrue("not in the news", System.currentTimeMillis() < end);
                    Thread.sleep(100);
                    first = home.headerPanel.contentView.getItem(1); // the list is made anew on each load
                }
                System.out.println("title '" + home.title.statusLabel.getText() + "', first post '"
                        + ((PostRow) first).post.getText() + "'");
                PageController.getInstance().openTextPage(SessionHandler.getInstance().getUserId());
                HeadlessRun.await(CommentScreen.class);
                // Sending with the box left empty is what clears the status.
                HeadlessRun.key(HeadlessRun.SELECT);
                for (long end = System.currentTimeMillis() + 20000; SessionHandler.getInstance().getConnectedInfo() != null;) {
                    assertTrue("status not cleared", System.currentTimeMillis() < end);
                    Thread.sleep(100);
                }
                HeadlessRun.key(RIGHT_SOFT_KEY);
                HeadlessRun.await(FeedPage.class);
                System.out.println("title '" + home.title.statusLabel.getText() + "'");
                PageController.getInstance().openTextPage("100002");
                CommentScreen anna = (CommentScreen) HeadlessRun.await(CommentScreen.class);
                CommentBubble status;
                // Anna's status loads after the screen shows, so the bubble is polled for.
                for (long end = System.currentTimeMillis() + 20000; (status = bubble(anna)) == null; Thread.sleep(100)) {
                    assertTrue("no status shown", System.currentTimeMillis() < end);
                }
                // Prints what follows the first ": ", so "x: Back from the mountains" gives "Back
                // from the mountains". Without a ": " only the first character would be dropped.
                System.out.println("status of " + status.userName + ": " + status.text.substring(status.text.indexOf(": ") + 2));
                HeadlessRun.key(RIGHT_SOFT_KEY);
                HeadlessRun.await(FeedPage.class);
                // false is expected, because Back must leave the detail undrawn.
                System.out.println("status detail still drawn after Back: " + anna.isVisible());
            }
        });
    }

    // The first comment row among the group's children and theirs
    private static CommentBubble bubble(Group group) {
        // Depth first in child order, so the first bubble found wins.
        for (int i = 0; i < group.children.size(); i++) {
            Object child = group.children.elementAt(i);
            CommentBubble found = child instanceof CommentBubble ? (CommentBubble) child
                    : child instanceof Group ? bubble((Group) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
