package unnamed;

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * Issue 17 through the keys (HeadlessRun): after a first run that logs in,
 * another application shares a JPEG (the content-handler stand-in's pending
 * invocation); the program takes up the stored session, shows the upload
 * screen, and a caption typed in the phone's text box goes with the photo to the
 * operator proxy (the stand-in). The progress screen ends on the home page,
 * and the photo is the first of the user's new "Mobile Uploads" album in the
 * photos tab.
 */
public class SharedPhotoJobTest {

    @Test
    public void uploadsASharedPhoto() throws Exception {
        File home = Files.createTempDirectory("share-test").toFile();
        try {
            ApiTestServer.restartStandIn(); // no uploads yet
            File pictures = new File(home, ".microemulator/filesystem/c:/pictures");
            // mkdirs gives false for a directory that already exists, so both the pictures folder
            // and its sibling "other" must be new in this fresh home.
            assertTrue(pictures.mkdirs() && new File(pictures, "../other").mkdirs());
            ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpeg", new File(pictures, "p.jpg"));
            File jad = HeadlessRun.writeJad(home, "Operator-Proxy-Address: 127.0.0.1",
                    "Operator-Proxy-Port: " + ApiTestServer.standIn.getPort());
            // Two runs, each in its own JVM, share the home. The share run has no login step, so
            // it only gets past the login if the first run stored the session there.
            HeadlessRun.run(SharedPhotoJobTest.class, home, jad.getPath(), "login");
            HeadlessRun.run(SharedPhotoJobTest.class, home, jad.getPath(), "share");
            // Opening the photo page asks for that photo's comments, so the last getComments call
            // names the photo shown.
            String pid = ApiTestServer.lastCall("facebook.photos.getComments").get("pid");
            // The id must carry the 100001_ prefix and be neither of the two listed ids, so a
            // photo that was already there does not pass.
            assertTrue(pid, pid.startsWith("100001_") && !pid.equals("100001_1") && !pid.equals("100001_2"));
        } finally {
            HeadlessRun.delete(home);
        }
    }

    // In the program's JVM
    public static void main(final String[] args) {
        HeadlessRun.exitAfter(new HeadlessRun.Steps() {
            public void run() throws Exception {
                if (args[1].equals("login")) {
                    HeadlessRun.start(args[0]);
                    HeadlessRun.login("erik@example.com", "secret");
                    Thread.sleep(2000);
                    return;
                }
                // Set before start, so the pending invocation is already there when the program
                // starts.
                System.setProperty("stubs.invocation", "file:///c:/pictures/p.jpg|image/jpeg|open");
                HeadlessRun.start(args[0]);
                HeadlessRun.await(PhotoUploadScreen.class);
                HeadlessRun.type('2', "a"); // the caption
                HeadlessRun.key(HeadlessRun.SELECT);
                HeadlessRun.await(FeedPage.class); // after the progress screen
                PageController.getInstance().navigateTo(3, true); // the photos tab
                // Gives the album list time to load before the keys move through it.
                Thread.sleep(3000);
                HeadlessRun.key(HeadlessRun.DOWN); // "Photos of Erik Lund"
                HeadlessRun.key(HeadlessRun.DOWN); // "Mobile Uploads"
                HeadlessRun.key(HeadlessRun.SELECT);
                HeadlessRun.await(PhotoPage.class);
                Thread.sleep(1500);
            }
        });
    }
}
