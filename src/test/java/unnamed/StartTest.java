package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Starts the program from FbMIDlet as the start command does (HeadlessRun),
 * logs in through the login screen's keys and sees the home page with the
 * news from the stand-in; then starts it again on the same RecordStores.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    /**
     * Shared by both tests. b_ runs after a_ through the name order and reads the RecordStores
     * that a_ left in this home.
     */
    private static File home;
    private static File jad;

    @BeforeClass
    public static void setUp() throws Exception {
        home = Files.createTempDirectory("start-test").toFile();
        jad = HeadlessRun.writeJad(home);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        HeadlessRun.delete(home);
    }

    @Test
    public void a_logsInThroughTheLoginScreenAndShowsTheNewsTab() throws Exception {
        // The arguments are the mode and then the JAD path, matching main's args[0] and args[1].
        List<String> lines = HeadlessRun.run(StartTest.class, home, "login", jad.getPath());
        // Anna Berg's post of the stand-in's seed is in the news
        assertTrue(lines.toString(), lines.contains("news 100002_1"));
        assertEquals("erik@example.com", ApiTestServer.lastCall("facebook.auth.login").get("email"));
        // A non-empty session_key shows that the stream was asked for with the session from the
        // login.
        assertTrue(ApiTestServer.lastCall("facebook.stream.get").get("session_key").length() > 0);
    }

    @Test
    public void b_settingsComeFromTheJadAndTheRecordStoreKeepsThemAcrossARestart() throws Exception {
        List<String> lines = HeadlessRun.run(StartTest.class, home, "restart", jad.getPath());
        // The REST URL printed after the restart must equal the JAD's Rest-Server-Url.
        assertTrue(lines.toString(), lines.contains("rest " + TestMidlet.PROPERTIES.get("Rest-Server-Url")));
        assertTrue(lines.toString(), lines.contains("user erik@example.com"));
        // The login screen (if it comes) shows the email of the last login
        for (String line : lines) {
            // A "field" line is allowed only when it holds the last login's email.
            assertTrue(line, !line.startsWith("field ") || line.equals("field erik@example.com"));
        }
    }

    // In the program's JVM
    public static void main(final String[] args) {
        HeadlessRun.exitAfter(new HeadlessRun.Steps() {
            public void run() throws Exception {
                HeadlessRun.start(args[1]);
                if (args[0].equals("login")) {
                    ScrollableList news = HeadlessRun.login("erik@example.com", "secret").headerPanel.contentView;
                    // Waits up to 30 s for the first news to load.
                    for (long end = System.currentTimeMillis() + 30000; news.getItemCount() == 0;) {
                        assertTrue("no news", System.currentTimeMillis() < end);
                        Thread.sleep(100);
                    }
                    for (int i = 0; i < news.getItemCount(); i++) {
                        if (news.getItem(i) instanceof PostRow) {
                            // Only PostRow items are printed. Other rows in the list are skipped.
                            System.out.println("news " + ((PostRow) news.getItem(i)).post.getPostId());
                        }
                    }
                    HeadlessRun.idle(); // the settings are saved before the JVM ends
                } else {
                    // Either the login screen or another page may come, so any AppScreen is
                    // accepted.
                    AppScreen screen = HeadlessRun.await(AppScreen.class);
                    System.out.println("rest " + FacebookSettings.getInstance().getRestServerUrl());
                    System.out.println("user " + Settings.getInstance().getUsername());
                    if (screen instanceof LoginScreen) {
                        System.out.println("field " + ((LoginScreen) screen).userField.getText());
                    }
                }
            }
        });
    }
}
