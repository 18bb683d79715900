package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.sensor.SensorManager;

import org.junit.Test;
import org.microemu.device.ui.CommandUI;

import com.sonyericsson.lcdui.IdleItem;

/**
 * Issue 18 (HeadlessRun, the JAD's Standby-Enabled on): logged out, the
 * standby screen offers the log-in; after a log-in and a restart it shows the
 * stream's cards by itself, tilting the phone (the sensor stand-in) moves
 * them on, and a shake once the program is open refreshes its registered
 * requests (the status query). Issue 44: after a Like in a story's detail the
 * feed takes its commands again (Refresh loads the stream).
 */
public class StandbyJobTest {

    @Test
    public void showsTheFeedOnTheStandbyScreenTiltScrollsShakeRefreshes() throws Exception {
        File home = Files.createTempDirectory("standby-test").toFile();
        try {
            // Standby-Enabled turns the standby screen on, and the accelerometer is for the tilt
            // and shake steps.
            File jad = HeadlessRun.writeJad(home, "Standby-Enabled: 1", "Accelerometer: both");
            // The login run and the restart run are separate JVMs that share the home, so the
            // restart only shows cards if the login's settings were saved there.
            List<String> lines = HeadlessRun.run(StandbyJobTest.class, home, "login", jad.getPath());
            assertTrue(lines.toString(), lines.contains("home"));
            lines = HeadlessRun.run(StandbyJobTest.class, home, "restart", jad.getPath());
            assertTrue(lines.toString(), lines.contains("tilted"));
            assertTrue(lines.toString(), lines.contains("refreshed after a like"));
            assertTrue(lines.toString(), lines.contains("refreshed"));
        } finally {
            HeadlessRun.delete(home);
        }
    }

    /** Waits for the standby screen with one of the commands and picks it, as from its menu. */
    private static void standbyCommand(String... labels) throws Exception {
        // Polls every 100 ms and fails after 30 s. The for's update step is the sleep.
        for (long end = System.currentTimeMillis() + 30000;; Thread.sleep(100)) {
            assertTrue("no standby command " + labels[0], System.currentTimeMillis() < end);
            // Only a Form's commands are looked at.
            if (HeadlessRun.display().getCurrent() instanceof Form) {
                for (Object ui : HeadlessRun.display().getCurrentUI().getCommandsUI()) {
                    Command command = ((CommandUI) ui).getCommand();
                    // Any one of the labels matches, so a single call can pick either Like or
                    // Unlike.
                    if (Arrays.asList(labels).contains(command.getLabel())) {
                        HeadlessRun.display().commandAction(command, HeadlessRun.display().getCurrent());
                        return;
                    }
                }
            }
        }
    }

    /** The card in front on the standby feed, null while there is none. */
    private static LevelFrame frontCard() {
        IdleFeedScreen feed = feed();
        return feed == null ? null : feed.findActiveCard();
    }

    private static IdleFeedScreen feed() {
        // The feed is looked up by type among the idle panels, and is null until one is added.
        Vector panels = IdlePageController.getInstance().getContext().panelLists.getScreens();
        for (int i = 0; i < panels.size(); i++) {
            if (panels.elementAt(i) instanceof IdleFeedScreen) {
                return (IdleFeedScreen) panels.elementAt(i);
            }
        }
        return null;
    }

    // In the program's JVM
    public static void main(final String[] args) {
        HeadlessRun.exitAfter(new HeadlessRun.Steps() {
            public void run() throws Exception {
                HeadlessRun.start(args[1]);
                // Commands are matched by label, so the text is read through Language just as the
                // program reads it.
                String open = Language.getString(122);
                if (args[0].equals("login")) {
                    standbyCommand(open);
                    HeadlessRun.login("erik@example.com", "secret");
                    Thread.sleep(2000); // the settings saved after the start
                    System.out.println("home");
                    return;
                }
                LevelFrame card = null;
                for (long end = System.currentTimeMillis() + 30000; (card = frontCard()) == null; Thread.sleep(100)) {
                    assertTrue("no cards on the standby screen", System.currentTimeMillis() < end);
                }
                IdleItem.focusStandby(true); // the cards stop moving on by themselves
                // Lets the card that is moving settle before the front card is taken.
                Thread.sleep(1500);
                card = frontCard();
                // A level reading first, so the five -600 readings that follow are a change from
                // rest, spread over more than one sample.
                SensorManager.setAcceleration(0, 0, 0);
                for (int i = 0; i < 5; i++) {
                    SensorManager.setAcceleration(-600, 0, 0);
                }
                // Compares by identity: any other card object in front counts as a scroll.
                for (long end = System.currentTimeMillis() + 10000; frontCard() == card; Thread.sleep(100)) {
                    assertTrue("tilt did not scroll", System.currentTimeMillis() < end);
                }
                System.out.println("tilted");
                // The phone is level again before the command steps.
                SensorManager.setAcceleration(0, 0, 0);

                // The front story's detail takes the commands; after its Like (or Unlike) the feed has them back
                standbyCommand(Language.getString(142));
                standbyCommand(Language.getString(125), Language.getString(139));
                // Refresh counts as done once the feed holds a different container object.
                Group cards = feed().cardContainer;
                standbyCommand(Language.getString(111));
                for (long end = System.currentTimeMillis() + 20000; feed().cardContainer == cards; Thread.sleep(100)) {
                    assertTrue("Refresh after a like loaded no stream", System.currentTimeMillis() < end);
                }
                System.out.println("refreshed after a like");

                standbyCommand(open);
                HeadlessRun.await(FeedPage.class);
                // The shake is judged by identity against this first answer, so it has to be there
                // first.
                for (long end = System.currentTimeMillis() + 20000; SessionHandler.getInstance().getConnectedInfo() == null;) {
                    assertTrue("no status query", System.currentTimeMillis() < end);
                    Thread.sleep(100);
                }
                Object status = SessionHandler.getInstance().getConnectedInfo();
                // One strong reading followed by rest is the shake.
                SensorManager.setAcceleration(2500, 0, 0);
                SensorManager.setAcceleration(0, 0, 0);
                for (long end = System.currentTimeMillis() + 10000; SessionHandler.getInstance().getConnectedInfo() == status;) {
                    assertTrue("shake did not refresh", System.currentTimeMillis() < end);
                    Thread.sleep(100);
                }
                System.out.println("refreshed");
            }
        });
    }
}
