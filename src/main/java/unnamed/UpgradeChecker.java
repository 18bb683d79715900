/*
 * Singleton that looks up upgrade download locations and can install them. check stores a listener
 * and starts a thread that runs run. run queries the upgrade server for the main build and for
 * each launcher enabled in FacebookSettings, following redirects until it reaches a .jad or .jar
 * URL. It then tells the listener once whether any location was found. upgrade relies on the four
 * URL fields that run fills in, so a check must have finished before it is called. It stops each
 * named application in turn, then installs the matching pair through the platform
 * ApplicationManager.
 */
package unnamed;

import com.sonyericsson.ams.ApplicationManager;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class UpgradeChecker implements Runnable
{
    /**
     * Found locations; an empty string means nothing to install for that part.
     */
    private String mainUpgradeUrl;
    private String launcher1UpgradeUrl;
    private String launcher2UpgradeUrl;
    private String launcher3UpgradeUrl;

    /**
     * Query URLs built once in the constructor; they differ only in the type parameter.
     */
    private String fullUrl;
    private String launcher1Url;
    private String launcher2Url;
    private String launcher3Url;

    private final String baseUrl;
    private final String mcc;
    private final String mnc;
    private final String cmcc;
    private final String cmnc;

    private BooleanCallback listener;

    private static UpgradeChecker instance;

    private UpgradeChecker()
    {
        this.listener = null;
        String s = FacebookSettings.getInstance().getUpgradeBaseUrl();
        // Removes a trailing ? so that appending "?plf=" does not produce a doubled separator.
        if (s.endsWith("?"))
        {
            s = s.substring(0, s.length() - 1);
        }
        this.baseUrl = s;
        // Network code properties that are not defined are concatenated into the URL as the text
        // null.
        this.mcc = System.getProperty("com.sonyericsson.net.mcc");
        this.mnc = System.getProperty("com.sonyericsson.net.mnc");
        this.cmcc = System.getProperty("com.sonyericsson.net.cmcc");
        this.cmnc = System.getProperty("com.sonyericsson.net.cmnc");
        final String property = System.getProperty("microedition.locale");
        this.fullUrl = this.baseUrl + "?plf=" + PlatformInfo.platform + "&locale=" + property + "&model=" + PlatformInfo.platformName + "&mcc=" + this.mcc + "&mnc=" + this.mnc + "&cmcc=" + this.cmcc + "&cmnc=" + this.cmnc + "&revision=" + PlatformInfo.version + "&type=main";
        this.launcher1Url = this.baseUrl + "?plf=" + PlatformInfo.platform + "&locale=" + property + "&model=" + PlatformInfo.platformName + "&mcc=" + this.mcc + "&mnc=" + this.mnc + "&cmcc=" + this.cmcc + "&cmnc=" + this.cmnc + "&revision=" + PlatformInfo.version + "&type=launcher1";
        this.launcher2Url = this.baseUrl + "?plf=" + PlatformInfo.platform + "&locale=" + property + "&model=" + PlatformInfo.platformName + "&mcc=" + this.mcc + "&mnc=" + this.mnc + "&cmcc=" + this.cmcc + "&cmnc=" + this.cmnc + "&revision=" + PlatformInfo.version + "&type=launcher2";
        this.launcher3Url = this.baseUrl + "?plf=" + PlatformInfo.platform + "&locale=" + property + "&model=" + PlatformInfo.platformName + "&mcc=" + this.mcc + "&mnc=" + this.mnc + "&cmcc=" + this.cmcc + "&cmnc=" + this.cmnc + "&revision=" + PlatformInfo.version + "&type=launcher3";
    }

    public static UpgradeChecker getInstance()
    {
        if (UpgradeChecker.instance == null)
        {
            UpgradeChecker.instance = new UpgradeChecker();
        }
        return UpgradeChecker.instance;
    }

    public final void check(final BooleanCallback listener)
    {
        this.listener = listener;
        // Each call starts a new thread and replaces the stored listener.
        new Thread(this).start();
    }

    public final void run()
    {
        // The main build is always queried, while each launcher is queried only when its setting
        // is on.
        this.mainUpgradeUrl = this.fetchRedirectedUrl(this.fullUrl);
        if (FacebookSettings.getInstance().isLauncher1Enabled())
        {
            this.launcher1UpgradeUrl = this.fetchRedirectedUrl(this.launcher1Url);
        }
        else
        {
            this.launcher1UpgradeUrl = "";
        }
        if (FacebookSettings.getInstance().isLauncher2Enabled())
        {
            this.launcher2UpgradeUrl = this.fetchRedirectedUrl(this.launcher2Url);
        }
        else
        {
            this.launcher2UpgradeUrl = "";
        }
        if (FacebookSettings.getInstance().isLauncher3Enabled())
        {
            this.launcher3UpgradeUrl = this.fetchRedirectedUrl(this.launcher3Url);
        }
        else
        {
            this.launcher3UpgradeUrl = "";
        }
        // Example: if only launcher2 resolves to a .jar URL, available is still true.
        final boolean available = this.mainUpgradeUrl.length() > 0 || this.launcher1UpgradeUrl.length() > 0 || this.launcher2UpgradeUrl.length() > 0 || this.launcher3UpgradeUrl.length() > 0;
        if (this.listener != null)
        {
            this.listener.onChanged(available);
            // Cleared after one notification, so a listener hears one result per check.
            this.listener = null;
        }
    }

    /**
     * Resolves url to a .jad or .jar download location, or returns the empty string. A 200 or any
     * other unhandled code leaves the result empty. A 301 is always followed, and a 302 is
     * followed unless it already points at a package or is not an absolute http location. Each
     * followed redirect closes the current connection before recursing.
     */
    private String fetchRedirectedUrl(final String url)
    {
        String result = "";
        HttpConnection connection = null;
        try
        {
            connection = (HttpConnection)Connector.open(url);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "*/*");
            final int responseCode = connection.getResponseCode();
            if (responseCode != 200)
            {
                if (responseCode == 301)
                {
                    final String location = connection.getHeaderField("Location");
                    try
                    {
                        connection.close();
                        // Set to null so the finally block does not close the connection a second
                        // time.
                        connection = null;
                    }
                    catch (IOException ex)
                    {
                        ex.printStackTrace();
                    }
                    return this.fetchRedirectedUrl(location);
                }
                if (responseCode == 302)
                {
                    final String location;
                    // A Location ending in .jad or .jar, or one not starting with http, is taken
                    // as the answer; the filter at the end then drops the non-http ones.
                    if ((location = connection.getHeaderField("Location")).endsWith(".jad") || location.endsWith(".jar") || !location.startsWith("http"))
                    {
                        result = location;
                    }
                    else
                    {
                        try
                        {
                            connection.close();
                            connection = null;
                        }
                        catch (IOException ex2)
                        {
                            ex2.printStackTrace();
                        }
                        result = this.fetchRedirectedUrl(location);
                        return result;
                    }
                }
            }
        }
        catch (IllegalArgumentException ex3)
        {
            // Each exception caught here returns the result while it is still empty.
            return result;
        }
        catch (ConnectionNotFoundException ex4)
        {
            return result;
        }
        catch (IOException ex5)
        {
            return result;
        }
        catch (SecurityException ex6)
        {
            return result;
        }
        catch (Exception ex7)
        {
            return result;
        }
        finally
        {
            try
            {
                if (connection != null)
                {
                    connection.close();
                }
            }
            catch (IOException ex8)
            {
            }
        }
        // Example: a 302 to a relative path becomes the result above but is cleared here, because
        // it does not start with http.
        if (!result.startsWith("http") || (!result.endsWith(".jad") && !result.endsWith(".jar")))
        {
            result = "";
        }
        return result;
    }

    public final void upgrade()
    {
        try
        {
            // With no location at all, upgrade fails at once instead of stopping any application.
            if (this.mainUpgradeUrl.length() == 0 && this.launcher1UpgradeUrl.length() == 0 && this.launcher2UpgradeUrl.length() == 0 && this.launcher3UpgradeUrl.length() == 0)
            {
                throw new Exception("There is no valid upgrade URL");
            }
            // Each application is stopped before its package is installed, whether or not a
            // location exists for it.
            SimpleHttpClient.stopApplication("Facebook_Launcher_1", PlatformInfo.vendor);
            if (this.launcher1UpgradeUrl.length() > 0)
            {
                try
                {
                    install(this.launcher1UpgradeUrl);
                }
                catch (Throwable t2)
                {
                    // Launcher install failures are only printed, so the remaining installs still
                    // run.
                    t2.printStackTrace();
                }
            }
            SimpleHttpClient.stopApplication("Facebook_Launcher_2", PlatformInfo.vendor);
            if (this.launcher2UpgradeUrl.length() > 0)
            {
                try
                {
                    install(this.launcher2UpgradeUrl);
                }
                catch (Throwable t3)
                {
                    t3.printStackTrace();
                }
            }
            // The last stop call runs before the third launcher and the main build are installed.
            SimpleHttpClient.stopApplication("Facebook", PlatformInfo.vendor);
            if (this.launcher3UpgradeUrl.length() > 0)
            {
                try
                {
                    install(this.launcher3UpgradeUrl);
                }
                catch (Throwable t4)
                {
                    t4.printStackTrace();
                }
            }
            if (this.mainUpgradeUrl.length() > 0)
            {
                // A failure here is not caught locally; it reaches the outer catch and is rethrown
                // to the caller.
                install(this.mainUpgradeUrl);
            }
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    private static void install(final String s)
    {
        final String jadUrl;
        final String jarUrl;
        // Derives the partner URL by swapping the suffix; for example, a location ending app.jad
        // gives app.jar with the same prefix.
        if (s.endsWith(".jad"))
        {
            jadUrl = s;
            jarUrl = s.substring(0, jadUrl.length() - ".jad".length()) + ".jar";
        }
        else
        {
            if (!s.endsWith(".jar"))
            {
                // A location with neither suffix is silently ignored.
                return;
            }
            jarUrl = s;
            jadUrl = s.substring(0, jarUrl.length() - ".jar".length()) + ".jad";
        }
        ApplicationManager.getApplicationManager().installApplication(jadUrl, jarUrl, true);
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
    {
        // The cast is unchecked and erased, so the original throwable propagates as is; the
        // RuntimeException return type exists only so that callers can write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
