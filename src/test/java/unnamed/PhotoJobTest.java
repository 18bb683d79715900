package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

import restserver.RestServer;

/**
 * Issue 16 through the keys (HeadlessRun): the photos tab lists the user's
 * albums, the "Summer 2009" album opens on its first photo and pages right to
 * the second (the first one's comments still on their way), whose comments are
 * asked for and whose comments view takes a comment typed in the phone's text box; the
 * stand-in stores it (the program's comments loader reads it back). With the
 * phone's private folder for the answer cache, the photos a user is tagged in
 * are cached per user; a photo loaded whole and fitted in a square at once
 * comes in both sizes; one of two listeners of an image leaving does not
 * keep it from the other; images go on loading after missing ones. A friend's
 * album of 51 photos, opened from the friends' photos, pages left to its last.
 */
public class PhotoJobTest {
    private static final int LEFT = -3;
    private static final int RIGHT = -4;

    @Test
    public void pagesAnAlbumAndCommentsOnAPhoto() throws Exception {
        ApiTestServer.restartStandIn(); // the seed's comments
        ApiTestServer.delayNext("facebook.photos.getComments", 5000); // the first photo's come after paging on
        // Counted before the run, so the check afterwards sees exactly the page's request and the
        // test's own loader: asked + 2.
        int asked = ApiTestServer.count("facebook.photos.getComments", "pid", "100001_2");
        List<String> lines = HeadlessRun.runOnce(PhotoJobTest.class);
        assertTrue(lines.toString(), lines.contains("comments of 100001_2: 2, last 'ad'"));
        assertEquals(asked + 2, ApiTestServer.count("facebook.photos.getComments", "pid", "100001_2")); // the page's, the test's
        assertTrue(ApiTestServer.count("facebook.photos.getAlbums") > 0);
        assertEquals("100001_2", ApiTestServer.lastCall("facebook.photos.getComments").get("pid"));
        assertEquals("100001_2", ApiTestServer.lastCall("facebook.photos.addComment").get("pid"));
        assertEquals("ad", ApiTestServer.lastCall("facebook.photos.addComment").get("body"));
    }

    @Test
    public void loadsKeepTheirOwnAnswers() throws Exception {
        File home = Files.createTempDirectory("photo-test").toFile();
        try {
            // The folder that fileconn.dir.private points to in the program's JVM, where the
            // answer cache is written. mkdirs() must succeed in the fresh directory.
            assertTrue(new File(home, ".microemulator/filesystem/c:/private").mkdirs());
            // The base URL as a second argument selects the cache and image steps in main.
            List<String> lines = HeadlessRun.run(PhotoJobTest.class, home, HeadlessRun.writeJad(home).getPath(),
                    ApiTestServer.standIn.getBaseUrl());
            assertTrue(lines.toString(), lines.contains("photos of 100001 from the server: 1"));
            // A user with no tagged photos gets an empty answer of his own, not user 100001's
            // cached one.
            assertTrue(lines.toString(), lines.contains("photos of 100003 from the server: 0"));
            assertTrue(lines.toString(), lines.contains("photos of 100001 from the cache: 1"));
            // 604 x 453 fitted in 60 x 60 keeps its ratio: 453 × 60 / 604 = 45, so 60x45.
            assertTrue(lines.toString(), lines.contains("photo 604x453, in 60 x 60 60x45"));
            assertTrue(lines.toString(), lines.contains("kept listener: status 0, data true"));
            assertTrue(lines.toString(), lines.contains("after two missing images 604x453"));
        } finally {
            HeadlessRun.delete(home);
        }
    }

    private static String tagged(String uid) throws InterruptedException {
        Hashtable values = new Hashtable();
        values.put("type", "1");
        values.put("subj_id", uid);
        FqlPhotoQuery query = new FqlPhotoQuery(null, new Album(values), 5, true, true);
        SessionHandler.getInstance().addRequest(query);
        HeadlessRun.idle();
        Thread.sleep(500); // the cache file
        // The third call, for 100001 again, must report isCacheUsed().
        return "photos of " + uid + (query.isCacheUsed() ? " from the cache: " : " from the server: ") + query.results.size();
    }

    private static String size(AnimatedSprite sprite) throws InterruptedException {
        // Waits up to 20 s. On timeout it returns "none" instead of failing, and the printed line
        // decides.
        for (long end = System.currentTimeMillis() + 20000; sprite.getImage() == null
                && System.currentTimeMillis() < end;) {
            Thread.sleep(100);
        }
        return sprite.getImage() == null ? "none" : sprite.getImage().getWidth() + "x" + sprite.getImage().getHeight();
    }

    @Test
    public void pagesALargeAlbumOpenedFromFriendsPhotos() throws Exception {
        File seed = File.createTempFile("photos", ".data");
        try {
            StringBuilder text = new StringBuilder(new String(Files.readAllBytes(new File(RestServer.DEFAULT_SEED).toPath()), "UTF-8"));
            // Adds photos 13 to 61, 49 in all, to album 100002_1. time is i − 3800: -3787 for
            // photo 13 up to -3739 for photo 61.
            for (int i = 13; i <= 61; i++) { // Anna Berg's "Skiing" grows to 51 photos
                text.append("\n[photo 100002_").append(i).append("]\nalbum = 100002_1\ntime = ").append(i - 3800).append('\n');
            }
            Files.write(seed.toPath(), text.toString().getBytes("UTF-8"));
            // The server reads the grown seed; the finally block brings the default seed back for
            // the other tests.
            ApiTestServer.restartStandIn(seed);
            HeadlessRun.runOnce(LargeAlbum.class);
            // Paging left from the opened photo must ask for the comments of the last one,
            // 100002_61.
            assertEquals("100002_61", ApiTestServer.lastCall("facebook.photos.getComments").get("pid"));
        } finally {
            ApiTestServer.restartStandIn();
            seed.delete();
        }
    }

    /** In the program's JVM: started with the JAD, logged in, on the photos tab with its albums loaded. */
    static void photosTab(String jad) throws Exception {
        HeadlessRun.start(jad);
        HeadlessRun.login("erik@example.com", "secret");
        PageController.getInstance().navigateTo(3, true);
        Thread.sleep(3000);
    }

    /** In the program's JVM: the friends' photos, the first one's album, Left to its last photo. */
    public static final class LargeAlbum {
        public static void main(final String[] args) {
            HeadlessRun.exitAfter(new HeadlessRun.Steps() {
                public void run() throws Exception {
                    photosTab(args[0]);
                    HeadlessRun.key(HeadlessRun.SELECT); // "Friends' photos"
                    Thread.sleep(3000);
                    HeadlessRun.key(HeadlessRun.DOWN);
                    HeadlessRun.key(HeadlessRun.SELECT); // opened by its album's id
                    HeadlessRun.await(PhotoPage.class);
                    Thread.sleep(1500);
                    HeadlessRun.key(LEFT); // photo 51 of 51
                    Thread.sleep(3000);
                }
            });
        }
    }

    // In the program's JVM
    public static void main(final String[] args) {
        HeadlessRun.exitAfter(new HeadlessRun.Steps() {
            public void run() throws Exception {
                // More than one argument runs the cache and image checks and returns; one argument
                // runs the album and comment steps.
                if (args.length > 1) {
                    System.setProperty("fileconn.dir.private", "file:///c:/private/"); // as the phone sets it
                    HeadlessRun.start(args[0]);
                    HeadlessRun.login("erik@example.com", "secret");
                    HeadlessRun.idle();
                    System.out.println(tagged("100001"));
                    System.out.println(tagged("100003"));
                    System.out.println(tagged("100001"));
                    Viewport view = PageController.getInstance().getCurrentScreen().owner;
                    String photo = args[1] + "/img/p/100001_1/big"; // 604 x 453
                    AnimatedSprite full = new AnimatedSprite(view);
                    AnimatedSprite small = new AnimatedSprite(view);
                    ImageCache.getInstance().load(full, photo, null);
                    ImageCache.getInstance().loadSized(small, photo, null, 60, 60, false, false);
                    System.out.println("photo " + size(full) + ", in 60 x 60 " + size(small));
                    ResourceLoader loader = ResourceLoader.getInstance();
                    ByteDataListener gone = new ByteDataListener() {
                        public void onData(String url, byte[] data, int status, String error) {
                        }
                    };
                    // A one-element array, because the anonymous listener can only reach final
                    // locals.
                    final String[] got = new String[1];
                    ByteDataListener kept = new ByteDataListener() {
                        public void onData(String url, byte[] data, int status, String error) {
                            got[0] = "kept listener: status " + status + ", data " + (data != null);
                        }
                    };
                    synchronized (loader) { // no fetch starts before the unregister
                        loader.load(args[1] + "/img/p/100001_2/big", gone);
                        // Both listeners wait on the same URL. After gone leaves, kept must still
                        // get the data with status 0.
                        loader.load(args[1] + "/img/p/100001_2/big", kept);
                        loader.unregister(args[1] + "/img/p/100001_2/big", gone);
                    }
                    for (long end = System.currentTimeMillis() + 20000; got[0] == null && System.currentTimeMillis() < end;) {
                        Thread.sleep(100);
                    }
                    System.out.println(got[0]);
                    // Two failing loads come first; the 3 s pause lets them end before the next
                    // image must still arrive.
                    ImageCache.getInstance().load(new AnimatedSprite(view), args[1] + "/img/none", null); // 404
                    ImageCache.getInstance().load(new AnimatedSprite(view), args[1] + "/img/none/either", null);
                    Thread.sleep(3000);
                    AnimatedSprite next = new AnimatedSprite(view);
                    ImageCache.getInstance().load(next, args[1] + "/img/p/100003_1/big", null);
                    System.out.println("after two missing images " + size(next));
                    return;
                }
                photosTab(args[0]);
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
                // The test's own loader reads back what the server stored; it is the second
                // getComments counted for 100001_2.
                final PhotoCommentsLoader loader = new PhotoCommentsLoader(new RequestStatusListener() {
                    public void onLoaded(Request source) {
                        PhotoComment last = (PhotoComment) ((PhotoCommentsLoader) source).comments.lastElement();
                        System.out.println("comments of 100001_2: " + ((PhotoCommentsLoader) source).comments.size()
                                + ", last '" + last.getBody() + "'");
                    }

                    // Prints nothing, so the expected line is missing and the assertion fails.
                    public void onFailed(Request source) {
                    }
                }, "100001_2");
                SessionHandler.getInstance().addRequest(loader);
                Thread.sleep(2000);
            }
        });
    }
}
