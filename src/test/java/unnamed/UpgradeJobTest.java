package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.sonyericsson.ams.ApplicationManager;
import com.sun.net.httpserver.HttpServer;

/**
 * Issue 20 (HeadlessRun): the upgrade the stand-in offers at start is asked
 * (ConfirmScreen) when the program comes back from the background, and yes
 * hands its JAD and JAR to the application manager; on the next start, with
 * no offer, no question comes, and the usage report sends the data counters
 * of the first run to the usage-report URL. An upgrade offered for the third
 * launcher alone is installed too.
 */
public class UpgradeJobTest {

    @Test
    public void asksForTheOfferedUpgradeInstallsItAndReportsTheUsage() throws Exception {
        File home = Files.createTempDirectory("upgrade-test").toFile();
        try {
            File jad = HeadlessRun.writeJad(home);
            String base = ApiTestServer.standIn.getBaseUrl();
            ApiTestServer.standIn.setUpgradeOffered(true);
            List<String> lines = HeadlessRun.run(UpgradeJobTest.class, home, "upgrade", jad.getPath());
            assertTrue(lines.toString(), lines.contains("install " + base + "/upgrade/Facebook.jad " + base + "/upgrade/Facebook.jar"));

            ApiTestServer.standIn.setUpgradeOffered(false);
            // Counting the reports before the restart run lets the check below require that
            // exactly one new report was sent during that run.
            int reports = ApiTestServer.standIn.getUsageReports().size();
            lines = HeadlessRun.run(UpgradeJobTest.class, home, "restart", jad.getPath());
            assertTrue(lines.toString(), lines.contains("no question"));
            List<String> sent = ApiTestServer.standIn.getUsageReports();
            assertEquals(sent.toString(), reports + 1, sent.size());
            String report = sent.get(sent.size() - 1);
            // A nonzero dataReceived can only come from counters kept in the shared home, because
            // the upgrade run waited until counter 1 was nonzero before it ended.
            assertTrue(report, report.contains("&app=facebook&appversion=1.0.0&") && !report.contains("dataReceived=0"));
            // The earliest recorded upgrade check must be for the main type.
            assertTrue(ApiTestServer.standIn.getUpgradeChecks().get(0).endsWith("&type=main"));
        } finally {
            ApiTestServer.standIn.setUpgradeOffered(false);
            HeadlessRun.delete(home);
        }
    }

    @Test
    public void installsAnUpgradeOfferedForTheThirdLauncherAlone() throws Exception {
        ApiTestServer.start();
        final String offer = ApiTestServer.standIn.getBaseUrl() + "/upgrade/Facebook.jad";
        // Port 0 lets the system pick a free port; it is read back below to build the
        // Upgrade-Base-Url.
        HttpServer checks = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        checks.createContext("/", exchange -> {
            // Only a check whose query ends with &type=launcher3 gets a 302 with the offer in
            // Location; every other check gets a 200 with no body (length -1), which is no offer.
            boolean offered = exchange.getRequestURI().getQuery().endsWith("&type=launcher3");
            if (offered) {
                exchange.getResponseHeaders().set("Location", offer);
            }
            exchange.sendResponseHeaders(offered ? 302 : 200, -1);
            exchange.close();
        });
        checks.start();
        File home = Files.createTempDirectory("upgrade-test").toFile();
        try {
            File jad = HeadlessRun.writeJad(home, "Launcher3-Enabled: 1",
                    "Upgrade-Base-Url: http://127.0.0.1:" + checks.getAddress().getPort() + "/upgrade");
            List<String> lines = HeadlessRun.run(UpgradeJobTest.class, home, "upgrade", jad.getPath());
            // The JAR URL is the JAD URL with .jad replaced, e.g. .../upgrade/Facebook.jad becomes
            // .../upgrade/Facebook.jar.
            assertTrue(lines.toString(), lines.contains("install " + offer + " " + offer.replace(".jad", ".jar")));
        } finally {
            checks.stop(0);
            HeadlessRun.delete(home);
        }
    }

    /** The phone sends the program to the background and brings it back; returns the page then shown. */
    private static AppScreen pauseAndResume() throws Exception {
        MIDletBridge.getMIDletAccess().pauseApp();
        // The pauses give the program time to handle each lifecycle call before the screen is
        // read.
        Thread.sleep(300);
        MIDletBridge.getMIDletAccess().startApp();
        Thread.sleep(700);
        return PageController.getInstance().getCurrentScreen();
    }

    // In the program's JVM
    public static void main(final String[] args) {
        HeadlessRun.exitAfter(new HeadlessRun.Steps() {
            public void run() throws Exception {
                // args[0] picks the scenario and args[1] is the JAD path passed by
                // HeadlessRun.run.
                HeadlessRun.start(args[1]);
                if (args[0].equals("upgrade")) {
                    HeadlessRun.login("erik@example.com", "secret");
                    // The background-and-back cycle is repeated until the confirm screen shows;
                    // once 20 s have passed, the assertion fails the run.
                    for (long end = System.currentTimeMillis() + 20000; !(pauseAndResume() instanceof ConfirmScreen);) {
                        assertTrue("no upgrade question", System.currentTimeMillis() < end);
                    }
                    // SELECT answers yes to the upgrade question.
                    HeadlessRun.key(HeadlessRun.SELECT);
                    // Waits for both an install and a nonzero counter 1, so that the counters the
                    // restart run reports are not zero.
                    for (long end = System.currentTimeMillis() + 20000; ApplicationManager.installs.isEmpty()
                            || TraceLog.logger.getCounter(1) == 0;) {
                        assertTrue("nothing installed or received", System.currentTimeMillis() < end);
                        Thread.sleep(100);
                    }
                    String[] install = (String[]) ApplicationManager.installs.elementAt(0);
                    System.out.println("install " + install[0] + " " + install[1]);
                } else {
                    // With no offer, three background-and-back cycles must never bring up the
                    // confirm screen.
                    HeadlessRun.await(FeedPage.class);
                    for (int i = 0; i < 3; i++) {
                        assertTrue("upgrade question", !(pauseAndResume() instanceof ConfirmScreen));
                    }
                    System.out.println("no question");
                }
            }
        });
    }
}
