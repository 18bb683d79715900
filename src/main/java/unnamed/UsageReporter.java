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
        long l = TraceLog.logger == null ? 0 : TraceLog.logger.getCounter(1);
        long l2 = TraceLog.logger == null ? 0 : TraceLog.logger.getCounter(2);
        if (l <= 0 && l2 <= 0) {
            return;
        }
        // Round any non-zero byte count up to at least 1 KB
        long receivedKb = l / 1024;
        if (l > 0 && receivedKb <= 0) {
            receivedKb = 1;
        }
        long sentKb = l2 / 1024;
        if (l2 > 0 && sentKb <= 0) {
            sentKb = 1;
        }
        String string2 = System.getProperty("com.sonyericsson.imei");
        if (string2 != null && string2.startsWith("IMEI ")) {
            string2 = string2.substring(5);
        }
        String string3 = "facebook";
        String string4 = AppHolder.midlet.getAppProperty("MIDlet-Version");
        String string5 = System.getProperty("microedition.platform");
        String string6 = System.getProperty("com.sonyericsson.net.mcc");
        String string7 = System.getProperty("com.sonyericsson.net.mnc");
        String string8 = System.getProperty("com.sonyericsson.net.cmcc");
        String string9 = System.getProperty("com.sonyericsson.net.cmnc");
        String string10 = new StringBuffer().append(reportUrl).append("?IMEI=").append(string2).append("&app=").append(string3).append("&appversion=").append(string4).append("&model=").append(string5).append("&mcc=").append(string6).append("&mnc=").append(string7).append("&cmcc=").append(string8).append("&cmnc=").append(string9).append("&dataReceived=").append(receivedKb).append("&dataSent=").append(sentKb).toString();
        ResourceLoader.getInstance().load(string10, null);
    }
}
