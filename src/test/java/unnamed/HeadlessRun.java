package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

/**
 * Test helper: the program started from FbMIDlet in MicroEmulator's headless
 * mode as the start command starts it (the large 240x320 device, the phone's
 * system properties, a JAD pointing at the REST stand-in), in a JVM of its
 * own because the program keeps its state in statics. The parent writes the
 * JAD and runs a test class's main in that JVM; the main drives the program
 * through its display with the keys below.
 */
final class HeadlessRun {
    /**
     * Key codes shared by the job tests; negative as the device sends them.
     */
    static final int DOWN = -2;
    static final int SELECT = -5;

    private HeadlessRun() {
    }

    /**
     * Writes the shipped JAD into home with the REST addresses at the
     * recording front of ApiTestServer, the other addresses at the stand-in
     * and the standby part off; overrides are "Key: value" lines.
     */
    static File writeJad(File home, String... overrides) throws Exception {
        ApiTestServer.start();
        String rest = TestMidlet.PROPERTIES.get("Rest-Server-Url");
        String standIn = ApiTestServer.standIn.getBaseUrl();
        List<String> lines = new ArrayList<String>();
        // The overrides are added after these defaults, so an override for the same key wins.
        lines.add("Rest-Server-Url: " + rest);
        lines.add("Login-Url: " + rest);
        lines.add("Upgrade-Base-Url: " + standIn + "/upgrade");
        lines.add("Usage-Report-Url: " + standIn + "/usage");
        lines.add("Standby-Enabled: 0");
        for (String override : overrides) {
            lines.add(override);
        }
        StringBuilder text = new StringBuilder();
        // The path is relative to the working directory, which must be the project root.
        for (String line : Files.readAllLines(new File("src/main/jad/Facebook.jad").toPath())) {
            for (String replaced : lines) {
                // A JAD line is replaced by the last entry whose key, colon included, matches;
                // keys missing from the shipped JAD are never added, and a line without a key
                // before a colon is kept.
                if (line.indexOf(':') > 0 && replaced.startsWith(line.substring(0, line.indexOf(':') + 1))) {
                    line = replaced;
                }
            }
            text.append(line).append('\n');
        }
        File jad = new File(home, "local.jad");
        Files.write(jad.toPath(), text.toString().getBytes("UTF-8"));
        return jad;
    }

    /** Runs main of the class in a JVM of its own (user.home = home); returns the lines it printed. */
    static List<String> run(Class<?> main, File home, String... args) throws Exception {
        List<String> command = new ArrayList<String>();
        // The child runs on the same Java as the test.
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        // With "--rms file" the RecordStores go under user.home, so each fresh home is a first
        // start.
        command.add("-Duser.home=" + home);
        command.add("-Djava.awt.headless=true");
        // Passed as -D properties so the program reads them through System.getProperty as it would
        // on the phone.
        String[] phone = { "microedition.platform=SonyEricssonK800i/R1KG001", "microedition.locale=en-US",
                "com.sonyericsson.java.platform=JP-8.4.1", "com.sonyericsson.net.rat=WCDMA",
                "com.sonyericsson.net.status=Normal", "com.sonyericsson.net.isonhomeplmn=true",
                "com.sonyericsson.net.mcc=240", "com.sonyericsson.net.mnc=01", "com.sonyericsson.net.cmcc=240",
                "com.sonyericsson.net.cmnc=01" };
        for (String property : phone) {
            command.add("-D" + property);
        }
        command.add("-cp");
        // Under Maven surefire the test class path is in its own property; otherwise the JVM's
        // class path is used.
        command.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
        command.add(main.getName());
        for (String arg : args) {
            command.add(arg);
        }
        // Standard error is merged so stack traces land in the returned lines.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        InputStream in = process.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads to end of stream before waiting, so the child never blocks on a full pipe.
        for (int read; (read = in.read(buffer)) > 0;) {
            out.write(buffer, 0, read);
        }
        assertTrue("still running", process.waitFor(120, TimeUnit.SECONDS));
        String output = out.toString("UTF-8");
        // The child's output is the failure message, so a failed step shows its stack trace.
        assertEquals(output, 0, process.exitValue());
        List<String> lines = new ArrayList<String>();
        // Trimmed so "\r" and indentation do not stop the tests' exact contains() matches.
        for (String line : output.split("\n")) {
            lines.add(line.trim());
        }
        return lines;
    }

    /** One run of main in a new home with the plain JAD (its path is the main's first argument). */
    static List<String> runOnce(Class<?> main) throws Exception {
        File home = Files.createTempDirectory("job-test").toFile();
        try {
            return run(main, home, writeJad(home).getPath());
        } finally {
            // The home is deleted even when the run fails.
            delete(home);
        }
    }

    /** Deletes a home written by a run. */
    static void delete(File home) throws Exception {
        // Reverse order deletes each file before the directory holding it.
        Files.walk(home.toPath()).sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile)
                .forEach(File::delete);
    }

    /** The steps a main runs in the program's JVM. */
    interface Steps {
        void run() throws Exception;
    }

    /** For a main: runs the steps and exits (the emulator's threads stay), 1 after a failure. */
    static void exitAfter(Steps steps) {
        try {
            steps.run();
            // Exit is needed because the emulator's threads keep the JVM alive; status 1 fails the
            // parent's exit-value check.
            System.exit(0);
        } catch (Throwable e) {
            e.printStackTrace(System.out);
            System.exit(1);
        }
    }

    /** Starts FbMIDlet with the JAD, RecordStores kept in user.home. */
    static void start(String jad) throws Exception {
        // The system class loader makes the program's classes the same ones the steps call, so
        // PageController and the other statics are shared.
        org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--rms", "file", "--device",
                "org/microemu/device/large/device.xml", "com.sonyericsson.fb.FbMIDlet", "--propertiesjad", jad });
    }

    /** Waits until a page of the type is the current one, on the program's canvas. */
    static AppScreen await(Class<?> type) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000;; Thread.sleep(100)) {
            AppScreen screen = null;
            // getInstance throws until the program has created its controller.
            try {
                screen = PageController.getInstance().getCurrentScreen();
            } catch (RuntimeException notYetCreated) {
            }
            // The canvas must be current too, so a page behind an open text box does not count.
            if (type.isInstance(screen) && display().getCurrent() instanceof DisplayCanvas) {
                Thread.sleep(500);
                return screen;
            }
            assertTrue("no " + type.getName() + " but " + screen, System.currentTimeMillis() < end);
        }
    }

    /**
     * After the home page appeared: waits until the start-up thread (upgrade check, settings saved) has
     * run and the program's request queue has been idle for half a second.
     */
    static void idle() throws InterruptedException {
        // quiet counts consecutive idle polls: 5 at 100 ms apart is the half second; any busy poll
        // resets it to 0.
        for (long end = System.currentTimeMillis() + 30000, quiet = 0; quiet < 5; Thread.sleep(100)) {
            boolean busy = SessionHandler.getInstance().isQueueBusy()
                    || PageController.isStartupPending(PageController.getInstance());
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                busy |= thread instanceof StartupThread;
            }
            quiet = busy ? 0 : quiet + 1;
            assertTrue("requests still running", System.currentTimeMillis() < end);
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /**
     * Each key takes about half a second: press, 100 ms, release, 400 ms.
     */
    static void key(int code) throws InterruptedException {
        display().keyPressed(code);
        Thread.sleep(100);
        display().keyReleased(code);
        Thread.sleep(400);
    }

    /** Opens the phone's text box with the key, types the text and picks its OK command. */
    static void type(int code, String text) throws InterruptedException {
        key(code);
        for (long end = System.currentTimeMillis() + 10000; !(display().getCurrent() instanceof TextBox);) {
            assertTrue("no text box", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        Displayable box = display().getCurrent();
        ((TextBox) box).setString(text);
        // Every OK command of the box is fired.
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getCommandType() == Command.OK) {
                display().commandAction(command, box);
            }
        }
        for (long end = System.currentTimeMillis() + 10000; !(display().getCurrent() instanceof DisplayCanvas);) {
            assertTrue("text box still shown", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        Thread.sleep(400);
    }

    /**
     * Logs in on the login screen of a first start with its keys (email, password, the button, then
     * the first-launch notice) and waits for the home page.
     */
    static FeedPage login(String email, String password) throws InterruptedException {
        LoginScreen login = (LoginScreen) await(LoginScreen.class);
        // SELECT on a field opens the phone's text box; Down moves to the next field.
        type(SELECT, email);
        key(DOWN);
        type(SELECT, password);
        key(DOWN);
        // Two Downs from the password field reach the login button.
        key(DOWN);
        key(SELECT);
        // connectingView is set once the login is under way; the next SELECT dismisses the
        // first-launch notice.
        while (login.connectingView == null) {
            Thread.sleep(100);
        }
        key(SELECT);
        return (FeedPage) await(FeedPage.class);
    }
}
