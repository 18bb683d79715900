package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * Issue 9 through the login screen's and the menu's keys (HeadlessRun): a
 * wrong password gives the login-failed page and the form again; a
 * remembered login logs in by itself on the next start; an expired session
 * gives the session-expired page and the login screen; logging out with the
 * remember box unticked wipes the stored session and password.
 */
public class LoginJobTest {
    private static final int UP = -1;
    private static final int RIGHT = -4;
    private static final int LEFT_SOFT_KEY = -6;

    @Test
    public void logsInRemembersExpiresAndLogsOut() throws Exception {
        File home = Files.createTempDirectory("login-test").toFile();
        try {
            File jad = HeadlessRun.writeJad(home);
            // The values after the class reach main as args: the mode, the JAD path and an expire
            // URL, which the first run leaves empty because it never reads it.
            List<String> first = HeadlessRun.run(LoginJobTest.class, home, "first", jad.getPath(), "");
            assertTrue(first.toString(), first.contains("page login failed"));
            assertTrue(first.toString(), first.contains("form again"));
            String expire = ApiTestServer.standIn.getBaseUrl() + "/admin/expire";
            List<String> again = HeadlessRun.run(LoginJobTest.class, home, "again", jad.getPath(), expire);
            assertTrue(again.toString(), again.contains("logged in by itself"));
            assertTrue(again.toString(), again.contains("page session expired"));
            assertTrue(again.toString(), again.contains("login screen, password ''"));
            // Both quoted values are empty only if unticking remember before logging out cleared
            // the stored session key and password.
            assertTrue(again.toString(), again.contains("logged out: session '' password ''"));
        } finally {
            HeadlessRun.delete(home);
        }
    }

    // In the program's JVM
    public static void main(final String[] args) {
        HeadlessRun.exitAfter(new HeadlessRun.Steps() {
            public void run() throws Exception {
                HeadlessRun.start(args[1]);
                if (args[0].equals("first")) {
                    HeadlessRun.await(LoginScreen.class);
                    // The e-mail goes into the first field; DOWN moves to the password field, and
                    // two more DOWNs followed by SELECT submit the form.
                    HeadlessRun.type(HeadlessRun.SELECT, "erik@example.com");
                    HeadlessRun.key(HeadlessRun.DOWN);
                    HeadlessRun.type(HeadlessRun.SELECT, "wrong");
                    HeadlessRun.key(HeadlessRun.DOWN);
                    HeadlessRun.key(HeadlessRun.DOWN);
                    HeadlessRun.key(HeadlessRun.SELECT);
                    HeadlessRun.key(HeadlessRun.SELECT); // the first-launch notice
                    if (((SelectionScreen) HeadlessRun.await(SelectionScreen.class)).title.equals(Language.getString(46))) {
                        System.out.println("page login failed");
                    }
                    HeadlessRun.key(HeadlessRun.SELECT);
                    LoginScreen login = (LoginScreen) HeadlessRun.await(LoginScreen.class);
                    if (login.state == 0) {
                        System.out.println("form again");
                    }
                    // Only the password is typed again, so the e-mail entered before is expected
                    // to have stayed in the form.
                    HeadlessRun.key(UP);
                    HeadlessRun.key(UP);
                    HeadlessRun.type(HeadlessRun.SELECT, "secret");
                    HeadlessRun.key(HeadlessRun.DOWN);
                    HeadlessRun.key(HeadlessRun.DOWN);
                    HeadlessRun.key(HeadlessRun.SELECT);
                    HeadlessRun.await(FeedPage.class);
                    HeadlessRun.idle(); // no RecordStore half written at the exit
                } else {
                    HeadlessRun.await(FeedPage.class);
                    System.out.println("logged in by itself");
                    HeadlessRun.idle();
                    // Opening and closing the stream is enough to trigger the expiry; the response
                    // body is never read.
                    new URL(args[2]).openStream().close();
                    HeadlessRun.key(RIGHT); // the Wall tab loads
                    if (((SelectionScreen) HeadlessRun.await(SelectionScreen.class)).title.equals(Language.getString(95))) {
                        System.out.println("page session expired");
                    }
                    HeadlessRun.key(HeadlessRun.SELECT);
                    LoginScreen login = (LoginScreen) HeadlessRun.await(LoginScreen.class);
                    // The password field should be empty here even though the login was
                    // remembered.
                    System.out.println("login screen, password '" + login.passwordField.getText() + "'");
                    // A single DOWN reaches the password field, so the e-mail is not typed again
                    // in this run.
                    HeadlessRun.key(HeadlessRun.DOWN);
                    HeadlessRun.type(HeadlessRun.SELECT, "secret");
                    HeadlessRun.key(HeadlessRun.DOWN);
                    HeadlessRun.key(HeadlessRun.DOWN);
                    HeadlessRun.key(HeadlessRun.SELECT);
                    HeadlessRun.await(FeedPage.class);
                    HeadlessRun.idle();
                    HeadlessRun.key(LEFT_SOFT_KEY);
                    // Six DOWNs from the top of the menu opened by the left soft key land on Log
                    // out, so any change to the menu order moves this target.
                    for (int i = 0; i < 6; i++) {
                        HeadlessRun.key(HeadlessRun.DOWN);
                    }
                    HeadlessRun.key(HeadlessRun.SELECT); // Log out
                    HeadlessRun.key(HeadlessRun.SELECT); // untick remember
                    HeadlessRun.key(LEFT_SOFT_KEY);
                    Settings settings = Settings.getInstance();
                    // The loop waits up to 10 s for the user id to empty. It ends either way, so a
                    // logout that never finishes shows up as a failed assertion on the printed
                    // line rather than a hang.
                    for (long end = System.currentTimeMillis() + 10000; settings.getUserId().length() > 0
                            && System.currentTimeMillis() < end;) {
                        Thread.sleep(100); // the settings are written one by one
                    }
                    System.out.println("logged out: session '" + settings.getSessionKey() + "' password '"
                            + settings.getPassword() + "'");
                }
            }
        });
    }
}
