/*
 * Periodically reports the app's traffic totals to a configured URL. start stores the URL and,
 * when it is non-empty and the interval is positive, schedules a RefreshTask on a new Timer to run
 * at once and then every intervalSeconds; stop cancels it. sendUsageReport reads the received and
 * sent counters and adds them to the URL as query parameters, with device and network properties,
 * then hands the URL to ResourceLoader.
 */
package unnamed;

import java.util.Timer;

public final class UsageReporter {
    private static Timer timer = null;
    private static String reportUrl = null;

    public static void start(String url, int intervalSeconds) {
        UsageReporter.reportUrl = url;
        if (url != null && url.length() > 0 && intervalSeconds > 0) {
            timer = new Timer();
            RefreshTask task = new RefreshTask();
            timer.schedule(task, 0, intervalSeconds * 1000);
        }
    }

    public static void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public static void sendUsageReport() {
        // Counters 1 and 2 are read as received and sent bytes. Without a logger both are 0 and
        // nothing is sent.
        long received = TraceLog.logger == null ? 0 : TraceLog.logger.getCounter(1);
        long sent = TraceLog.logger == null ? 0 : TraceLog.logger.getCounter(2);
        if (received <= 0 && sent <= 0) {
            return;
        }
        // Round any non-zero byte count up to at least 1 KB
        long receivedKb = received / 1024;
        // Integer division truncates, so 500 bytes gives 0 and is raised to 1, while 3000 bytes
        // gives 2.
        if (received > 0 && receivedKb <= 0) {
            receivedKb = 1;
        }
        long sentKb = sent / 1024;
        if (sent > 0 && sentKb <= 0) {
            sentKb = 1;
        }
        // A vendor-specific property; a leading "IMEI " prefix of 5 characters is removed.
        String imei = System.getProperty("com.sonyericsson.imei");
        if (imei != null && imei.startsWith("IMEI ")) {
            imei = imei.substring(5);
        }
        String appVersion = AppHolder.midlet.getAppProperty("MIDlet-Version");
        String model = System.getProperty("microedition.platform");
        String mcc = System.getProperty("com.sonyericsson.net.mcc");
        String mnc = System.getProperty("com.sonyericsson.net.mnc");
        String cmcc = System.getProperty("com.sonyericsson.net.cmcc");
        String cmnc = System.getProperty("com.sonyericsson.net.cmnc");
        // A property that is absent appends as the text "null", following StringBuffer.append
        // rules.
        String url = new StringBuffer().append(reportUrl).append("?IMEI=").append(imei).append("&app=").append("facebook").append("&appversion=").append(appVersion).append("&model=").append(model).append("&mcc=").append(mcc).append("&mnc=").append(mnc).append("&cmcc=").append(cmcc).append("&cmnc=").append(cmnc).append("&dataReceived=").append(receivedKb).append("&dataSent=").append(sentKb).toString();
        ResourceLoader.getInstance().load(url, null);
    }
}
