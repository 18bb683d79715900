package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/**
 * Issue 16 through the keys (HeadlessRun): the photos tab lists the user's
 * albums, the "Summer 2009" album opens on its first photo and pages right to
 * the second, whose comments view takes a comment typed in the phone's text box; the
 * stand-in stores it (the program's comments loader reads it back).
 */
public class PhotoJobTest {
    private static final int RIGHT = -4;

    @Test
    public void pagesAnAlbumAndCommentsOnAPhoto() throws Exception {
        ApiTestServer.restartStandIn(); // the seed's comments
        List<String> lines = HeadlessRun.runOnce(PhotoJobTest.class);
        assertTrue(lines.toString(), lines.contains("comments of 100001_2: 2, last 'ad'"));
        assertTrue(ApiTestServer.count("facebook.photos.getAlbums") > 0);
        assertEquals("100001_2", ApiTestServer.lastCall("facebook.photos.getComments").get("pid"));
        assertEquals("100001_2", ApiTestServer.lastCall("facebook.photos.addComment").get("pid"));
        assertEquals("ad", ApiTestServer.lastCall("facebook.photos.addComment").get("body"));
    }

    // In the program's JVM
    public static void main(final String[] args) {
        HeadlessRun.exitAfter(new HeadlessRun.Steps() {
            public void run() throws Exception {
                HeadlessRun.start(args[0]);
                HeadlessRun.login("erik@example.com", "secret");
                PageController.getInstance().navigateTo(3, true); // the photos tab
                Thread.sleep(3000); // the albums load
                HeadlessRun.key(HeadlessRun.DOWN); // "Photos of Erik Lund"
                HeadlessRun.key(HeadlessRun.DOWN); // "Summer 2009"
                HeadlessRun.key(HeadlessRun.SELECT);
                HeadlessRun.await(PhotoPage.class);
                Thread.sleep(1500);
                HeadlessRun.key(RIGHT); // photo 2 of 2
                Thread.sleep(1500);
                HeadlessRun.key(HeadlessRun.SELECT); // its comments, the input focused
                Thread.sleep(1500);
                HeadlessRun.type('2', "ad");
                HeadlessRun.key(HeadlessRun.SELECT); // send
                Thread.sleep(1500);
                final PhotoCommentsLoader loader = new PhotoCommentsLoader(new ResultListener3() {
                    public void onLoaded(Layer source) {
                        WallPost last = (WallPost) ((PhotoCommentsLoader) source).comments.lastElement();
                        System.out.println("comments of 100001_2: " + ((PhotoCommentsLoader) source).comments.size()
                                + ", last '" + last.getBody() + "'");
                    }

                    public void onFailed(Layer source) {
                    }
                }, "100001_2");
                SessionHandler.getInstance().addRequest(loader);
                Thread.sleep(2000);
            }
        });
    }
}
