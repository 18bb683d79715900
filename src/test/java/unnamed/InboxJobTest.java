package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/**
 * Issue 15 through the keys (HeadlessRun): started from the phone's inbox
 * shortcut, the program opens the inbox tab after the login; the tab lists the
 * stand-in's threads; opening the unread one marks it read and shows its
 * messages oldest first; a reply typed in the phone's text box is sent, and the thread opened again
 * shows it last.
 */
public class InboxJobTest {
    @Test
    public void readsAThreadAndReplies() throws Exception {
        try {
            ApiTestServer.restartStandIn();
            List<String> lines = HeadlessRun.runOnce(InboxJobTest.class);
            assertTrue(lines.toString(), lines.contains("shortcut tab 5"));
            assertTrue(lines.toString(), lines.contains("threads 2, first unread true"));
            assertEquals("2001", ApiTestServer.lastCall("facebook.mailbox.markRead").get("tid"));
            assertTrue(lines.toString(), lines.contains("messages: Are you playing on Sunday? | Yes, count me in. | Great, bring the ball."));
            assertEquals("2001", ApiTestServer.lastCall("facebook.mailbox.reply").get("tid"));
            assertEquals("hi", ApiTestServer.lastCall("facebook.mailbox.reply").get("body"));
            assertTrue(lines.toString(), lines.contains("messages: Are you playing on Sunday? | Yes, count me in. | Great, bring the ball. | hi"));
        } finally {
            ApiTestServer.restartStandIn();
        }
    }

    // In the program's JVM
    public static void main(final String[] args) {
        HeadlessRun.exitAfter(new HeadlessRun.Steps() {
            public void run() throws Exception {
                // Set before start so the program sees the launch as coming from the inbox
                // shortcut.
                System.setProperty("stubs.invocation", "facebook://show_inbox|facebook/action|open|show_inbox");
                HeadlessRun.start(args[0]);
                FeedPage home = HeadlessRun.login("erik@example.com", "secret");
                System.out.println("shortcut tab " + home.items.getSelectedId());
                ScrollableList threads = null;
                // threads is null on the first check; the wait also covers the tab bar still
                // sliding to the inbox tab.
                for (long end = System.currentTimeMillis() + 20000; threads == null || threads.getItemCount() < 2
                        || home.items.isInTransition();) {
                    assertTrue("no threads", System.currentTimeMillis() < end);
                    Thread.sleep(100);
                    threads = home.updatesPanel.contentView;
                }
                Thread.sleep(500);
                // The label is private, hence the reflection.
                Field centre = SoftKeyBar.class.getDeclaredField("centerLabel"); // the inbox row's own label
                centre.setAccessible(true);
                // Compared before the locale is set below.
                assertEquals(Language.getString(142), ((ScrollingText) centre.get(SoftKeyBar.getInstance())).getText());
                // Headless, Language finds no strings (String.class.getResourceAsStream sees only the boot class
                // path): the thread view needs a locale for its date sections
                Field locale = Language.class.getDeclaredField("currentLocale");
                locale.setAccessible(true);
                locale.set(null, "en");
                Field unread = InboxThreadRow.class.getDeclaredField("unread");
                unread.setAccessible(true);
                // The first thread is expected to be the unread one; the flag is private.
                System.out.println("threads " + threads.getItemCount() + ", first unread " + unread.get(threads.getItem(0)));
                open();
                // A digit opens the reply's text box; SELECT then sends, and the program returns
                // to the home page.
                HeadlessRun.type('4', "hi");
                HeadlessRun.key(HeadlessRun.SELECT);
                HeadlessRun.await(FeedPage.class);
                open();
            }
        });
    }

    // Opens the selected thread, waits for its messages and prints them
    static void open() throws Exception {
        HeadlessRun.key(HeadlessRun.SELECT);
        InboxThreadScreen thread = (InboxThreadScreen) HeadlessRun.await(InboxThreadScreen.class);
        Field field = InboxThreadScreen.class.getDeclaredField("threadMessages");
        field.setAccessible(true);
        // threadMessages stays null until the thread's messages have loaded.
        for (long end = System.currentTimeMillis() + 20000; field.get(thread) == null;) {
            assertTrue("no messages", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        Thread.sleep(500);
        Vector messages = (Vector) field.get(thread);
        StringBuilder text = new StringBuilder("messages:");
        // Walking backwards prints oldest first; e.g. with 4 messages it prints index 3, then 2, 1
        // and 0, with " | " before all but the first.
        for (int i = messages.size() - 1; i >= 0; i--) { // newest first, as the view takes them
            text.append(i == messages.size() - 1 ? " " : " | ").append(((InboxMessage) messages.elementAt(i)).getBody());
        }
        System.out.println(text);
    }
}
