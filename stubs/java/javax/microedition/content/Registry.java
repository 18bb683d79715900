// Stand-in for the JSR-211 (Content Handler API) class javax.microedition.content.Registry, with the
// member the program calls: getServer gives the content-handler server of the program (one for any
// class name). It hands the program invocations named by:
// - a run: the system property stubs.invocation=<url>|<type>|<action>[|<arg>,<arg>...], read when
//   getServer is first called; it becomes a pending request (as when another application starts the
//   program to handle it). E.g. file:///c/photo.jpg|image/jpeg|open, or for a facebook:// action the
//   args start with the action: facebook://show_inbox|facebook/action|open|show_inbox
// - a test: Registry.deliver(url, type, action, args) queues a request and notifies the server's
//   RequestListener (from another thread, as the platform does).
package javax.microedition.content;

public class Registry {

    private static ContentHandlerServer server;

    private Registry() {
    }

    /**
     * Any name, even null, gives this server; JSR-211 throws for null or an unregistered class.
     */
    public static synchronized ContentHandlerServer getServer(String classname) {
        if (server == null) {
            server = new ContentHandlerServer();
            String property = System.getProperty("stubs.invocation");
            if (property != null) {
                String[] f = property.split("\\|", -1);
                String[] args = f.length > 3 && f[3].length() > 0 ? f[3].split(",") : new String[0];
                server.add(new Invocation(f[0], f.length > 1 ? f[1] : null, f.length > 2 ? f[2] : null, args));
                System.out.println("Registry stand-in: pending invocation " + property);
            }
        }
        return server;
    }

    public static void deliver(String url, String type, String action, String[] args) {
        getServer(null).add(new Invocation(url, type, action, args == null ? new String[0] : args));
        System.out.println("Registry stand-in: invocation " + url + " " + type + " " + action);
    }
}
