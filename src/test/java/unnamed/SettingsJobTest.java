package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * Issue 19 through the keys (HeadlessRun) on a roaming phone: the roaming
 * question before the first request, answered yes; then the options menu:
 * Refresh re-runs the periodic requests, the update interval, the text-input
 * mode, the page's soft keys back after the menu, the terms link handed to
 * the platform and the L105 setting; the next start asks no roaming question
 * and has kept every choice. Phone text input Off types the news status box
 * inline, switched On a digit opens the phone's text box; both get published.
 */
public class SettingsJobTest {
    private static final int UP = -1;
    private static final int LEFT_SOFT_KEY = -6;
    private static final int RIGHT_SOFT_KEY = -7;

    @Test
    public void menuChoicesRefreshRoamingAndTermsLink() throws Exception {
        File home = Files.createTempDirectory("settings-test").toFile();
        try {
            File jad = HeadlessRun.writeJad(home);
            // Counted first, so the three polls of this run can be checked exactly.
            int polls = ApiTestServer.count("facebook.notifications.get");
            List<String> first = HeadlessRun.run(SettingsJobTest.class, home, "first", jad.getPath());
            assertTrue(first.toString(), first.contains("roaming question"));
            assertTrue(first.toString(), first.contains("page soft keys true")); // back after the menu
            // one at the start of the session, one from Refresh, one after the status is published
            assertEquals(polls + 3, ApiTestServer.count("facebook.notifications.get"));
            boolean opened = false;
            for (String line : first) {
                // "terms " is 6 characters, so substring(6) is the printed URL, which must appear
                // in the platform's "handle the following URL" line.
                opened |= line.startsWith("terms ") && first.toString().contains("handle the following URL: "
                        + line.substring(6));
            }
            assertTrue(first.toString(), opened);
            assertEquals("jump", ApiTestServer.lastCall("facebook.stream.publish").get("message"));
            List<String> again = HeadlessRun.run(SettingsJobTest.class, home, "again", jad.getPath());
            // The second start must have kept every choice: interval index 0, phone text input
            // off, and the roaming answer.
            assertTrue(again.toString(), again.contains("interval 0 phone text input false online false roaming 1"));
            assertEquals("in the box", ApiTestServer.lastCall("facebook.stream.publish").get("message"));
        } finally {
            HeadlessRun.delete(home);
        }
    }

    // In the program's JVM
    public static void main(final String[] args) {
        HeadlessRun.exitAfter(new HeadlessRun.Steps() {
            public void run() throws Exception {
                // roaming abroad: another country's network
                System.setProperty("com.sonyericsson.net.isonhomeplmn", "false");
                System.setProperty("com.sonyericsson.net.cmcc", "238");
                HeadlessRun.start(args[1]);
                if (args[0].equals("first")) {
                    HeadlessRun.await(LoginScreen.class);
                    HeadlessRun.type(HeadlessRun.SELECT, "erik@example.com");
                    HeadlessRun.key(HeadlessRun.DOWN);
                    HeadlessRun.type(HeadlessRun.SELECT, "secret");
                    HeadlessRun.key(HeadlessRun.DOWN);
                    HeadlessRun.key(HeadlessRun.DOWN);
                    HeadlessRun.key(HeadlessRun.SELECT);
                    HeadlessRun.key(HeadlessRun.SELECT); // the first-launch notice
                    // The roaming question comes after login and before the feed page.
                    HeadlessRun.await(ConfirmScreen.class);
                    System.out.println("roaming question");
                    HeadlessRun.key(HeadlessRun.SELECT); // yes
                    HeadlessRun.await(FeedPage.class);
                    HeadlessRun.idle();
                    HeadlessRun.key(LEFT_SOFT_KEY);
                    // Refresh is the menu's top entry, so it needs no moves.
                    HeadlessRun.key(HeadlessRun.SELECT); // Refresh
                    HeadlessRun.idle();
                    menu(1);
                    // Two rows up from where the list opens; the second run reads the result back
                    // as index 0.
                    choose(-2); // Update interval: 5 minutes (from 30)
                    menu(3);
                    choose(1); // Phone text input: off
                    HeadlessRun.key(LEFT_SOFT_KEY);
                    HeadlessRun.key(RIGHT_SOFT_KEY); // the menu closed with Back
                    System.out.println("page soft keys " + SoftKeyBar.getInstance().isVisible());
                    // Multi-tap: '8' pressed twice gives the u.
                    int[] keys = { '5', '8', '8', '6', '7' }; // j u m p, inline in the news status box
                    for (int i = 0; i < keys.length; i++) {
                        HeadlessRun.key(keys[i]);
                    }
                    Thread.sleep(1200);
                    HeadlessRun.key(HeadlessRun.SELECT);
                    HeadlessRun.idle();
                    // Printed before the link is opened, so the test can match it against the
                    // platform's line.
                    System.out.println("terms " + FacebookSettings.getInstance().getTermsUrl());
                    menu(5); // Terms of use
                    menu(4);
                    choose(1); // L105: off
                } else {
                    // Awaiting the feed page straight away means this start must reach it without
                    // the roaming question or the login form.
                    HeadlessRun.await(FeedPage.class);
                    Settings settings = Settings.getInstance();
                    System.out.println("interval " + settings.getUpdateIntervalIndex() + " phone text input "
                            + settings.usesTextBox() + " online " + settings.isOnline() + " roaming "
                            + settings.getRoamingAcceptState());
                    menu(3);
                    choose(-1); // Phone text input: on
                    HeadlessRun.type('5', "in the box"); // a digit opens the phone's text box
                    HeadlessRun.key(HeadlessRun.SELECT);
                    HeadlessRun.idle();
                }
            }
        });
    }

    /** Opens the options menu (on Refresh) and selects the entry that many rows below. */
    private static void menu(int rows) throws InterruptedException {
        HeadlessRun.key(LEFT_SOFT_KEY);
        move(rows);
    }

    /** In a list of choices, selects the one that many rows away and waits until the menu has closed. */
    private static void choose(int rows) throws InterruptedException {
        move(rows);
        // isReady() stays true while the menu is open; it gets 10 s to close before the test
        // fails.
        for (long end = System.currentTimeMillis() + 10000; MainMenu.getInstance().isReady();) {
            assertTrue("menu still open", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        HeadlessRun.idle();
    }

    /**
     * Positive rows press DOWN and negative rows press UP, then SELECT; 0 selects the current
     * entry.
     */
    private static void move(int rows) throws InterruptedException {
        for (int i = 0; i < Math.abs(rows); i++) {
            HeadlessRun.key(rows > 0 ? HeadlessRun.DOWN : UP);
        }
        HeadlessRun.key(HeadlessRun.SELECT);
    }
}
