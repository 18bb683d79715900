package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/**
 * Issue 10 through the keys (HeadlessRun): the news tab lists the stand-in's
 * posts; selecting Anna Berg's post opens it with its comments; a comment typed in
 * the phone's text box and sent is stored by the stand-in and shown on the post's row
 * (the row is replaced, not added again), whole though longer than 255 characters (the
 * comment field takes 1024); the left soft key unlikes the post (the user likes it in the seed);
 * once its comments are closed (can_post 0) it opens with its comments and no comment box.
 */
public class NewsJobTest {
    private static final int LEFT_SOFT_KEY = -6;
    private static final String POST = "100002_1";
    /**
     * "wow " 100 times is 400 characters, 399 after trim(): past 255 and within the comment
     * field's 1024.
     */
    private static final String COMMENT = new String(new char[100]).replace("\0", "wow ").trim();

    @Test
    public void opensAPostCommentsAndUnlikesIt() throws Exception {
        List<String> lines = HeadlessRun.runOnce(NewsJobTest.class);
        assertTrue(lines.toString(), lines.contains("avatar true"));
        assertTrue(lines.toString(), lines.contains("post 100002_1 with 3 comments"));
        assertEquals(COMMENT, ApiTestServer.lastCall("facebook.stream.addComment").get("comment"));
        assertTrue(lines.toString(), lines.contains("1 row: 4 comments, the latest '" + COMMENT + "', 3 likes"));
        assertEquals(POST, ApiTestServer.lastCall("facebook.stream.removeLike").get("post_id"));
        assertTrue(lines.toString(), lines.contains("1 row: 4 comments, the latest '" + COMMENT + "', 2 likes"));
        assertTrue(lines.toString(), lines.contains("closed: 4 comments, 0 comment boxes"));
    }

    // In the program's JVM
    public static void main(final String[] args) {
        HeadlessRun.exitAfter(new HeadlessRun.Steps() {
            public void run() throws Exception {
                HeadlessRun.start(args[0]);
                ScrollableList news = HeadlessRun.login("erik@example.com", "secret").headerPanel.contentView;
                // Waits up to 30 s for the post's row to appear in the news list.
                for (long end = System.currentTimeMillis() + 30000; rows(news) == 0;) {
                    assertTrue("no news", System.currentTimeMillis() < end);
                    Thread.sleep(100);
                }
                Thread.sleep(2000); // the top row's author photo is loaded and shown once the list is still
                // Item 1 is read as the first post row; the cast throws if another kind of row
                // sits there.
                Group avatar = (Group) ((PostRow) news.getItem(1)).children.elementAt(0);
                System.out.println("avatar " + (avatar.children.size() > 1 && ((AnimatedSprite) avatar.children.lastElement()).getImage() != null));
                FeedScreen page = open(news);
                System.out.println("post " + page.targetId + " with " + page.dataSource.getComments().size() + " comments");
                // The digit opens the phone's text box, which takes the whole comment at once.
                HeadlessRun.type('9', COMMENT);
                HeadlessRun.key(HeadlessRun.SELECT);
                HeadlessRun.await(FeedPage.class);
                printRow(news);
                open(news);
                // The seed has the user liking this post, so this press unlikes it: 3 likes become
                // 2.
                HeadlessRun.key(LEFT_SOFT_KEY);
                HeadlessRun.await(FeedPage.class);
                printRow(news);
                for (int i = 0; i < news.getItemCount(); i++) {
                    // Only the client-side flag is set, on every row of the post, so the next open
                    // reads comments as closed with no server change.
                    if (news.getItem(i) instanceof PostRow && ((PostRow) news.getItem(i)).selectionKey.equals(POST)) {
                        ((PostRow) news.getItem(i)).post.commentsAllowed = false; // as read for can_post 0
                    }
                }
                page = open(news);
                int boxes = 0;
                for (int i = 0; i < page.children.size(); i++) {
                    boxes += page.children.elementAt(i) instanceof TextInputPanel ? 1 : 0;
                }
                System.out.println("closed: " + page.dataSource.getComments().size() + " comments, " + boxes + " comment boxes");
            }
        });
    }

    // Moves down to the post's row and opens it
    private static FeedScreen open(ScrollableList news) throws InterruptedException {
        // Starts from the current selection, possibly with no moves, and gives up after 6 DOWN
        // presses.
        for (int i = 0; !(news.items.selectedItem instanceof PostRow)
                || !((PostRow) news.items.selectedItem).selectionKey.equals(POST); i++) {
            assertTrue("post not reached", i < 6);
            HeadlessRun.key(HeadlessRun.DOWN);
        }
        HeadlessRun.key(HeadlessRun.SELECT);
        FeedScreen page = (FeedScreen) HeadlessRun.await(FeedScreen.class);
        // The comments load after the page shows; waits up to 20 s for initialized.
        for (long end = System.currentTimeMillis() + 20000; !page.initialized;) {
            assertTrue("no comments", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        Thread.sleep(500);
        return page;
    }

    // The number of rows of the post in the list
    private static int rows(ScrollableList news) {
        int rows = 0;
        for (int i = 0; i < news.getItemCount(); i++) {
            if (news.getItem(i) instanceof PostRow && ((PostRow) news.getItem(i)).selectionKey.equals(POST)) {
                rows++;
            }
        }
        return rows;
    }

    /**
     * Prints the number of the post's rows, so a comment that added a row instead of replacing one
     * shows as "2 row".
     */
    private static void printRow(ScrollableList news) throws InterruptedException {
        Thread.sleep(1000);
        // The last matching row wins; with none, post stays null and the print throws.
        FeedPost post = null;
        for (int i = 0; i < news.getItemCount(); i++) {
            if (news.getItem(i) instanceof PostRow && ((PostRow) news.getItem(i)).selectionKey.equals(POST)) {
                post = ((PostRow) news.getItem(i)).post;
            }
        }
        // Comment 0 is the newest, the one the test expects to be COMMENT.
        System.out.println(rows(news) + " row: " + post.getCommentCount() + " comments, the latest '"
                + ((StreamComment) post.getComments().elementAt(0)).getText() + "', " + post.getLikeCount() + " likes");
    }
}
